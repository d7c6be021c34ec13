/*
 * Response carrying one OrderEvaluation under the field feedback; it is null until setFeedback is
 * called.
 */
package cn.midaria.model.response;

import cn.midaria.model.OrderEvaluation;

public class FeedbackResponse extends BaseResponse {
    private OrderEvaluation feedback;

    public OrderEvaluation getFeedback() {
        return feedback;
    }

    public void setFeedback(OrderEvaluation feedback) {
        this.feedback = feedback;
    }
}
