package cn.midaria.model;

/**
 * Whether the user may still rate the car or order.
 */
public class FeedbackResult extends BaseResponse {
    private boolean canFeedback;

    public boolean getCanFeedback() {
        return canFeedback;
    }

    public boolean canEvaluate() {
        return getCanFeedback();
    }
}
