/*
 * Car order payment notification carrying the trade number plus two notify strings, each named
 * after a payment channel.
 */
package cn.midaria.model.response;

import cn.midaria.model.BaseResponse;

public class CarOrderPayNotify extends BaseResponse {
    /**
     * Exposed as getOutTradeNo and setOutTradeNo despite the snake_case field name.
     */
    private String out_trade_no;

    private String payCarOrderNotifyByCibWechat;
    private String payCarOrderNotifyByAlipay;

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPayCarOrderNotifyByCibWechat() {
        return payCarOrderNotifyByCibWechat;
    }

    public void setPayCarOrderNotifyByCibWechat(String payCarOrderNotifyByCibWechat) {
        this.payCarOrderNotifyByCibWechat = payCarOrderNotifyByCibWechat;
    }

    public String getPayCarOrderNotifyByAlipay() {
        return payCarOrderNotifyByAlipay;
    }

    public void setPayCarOrderNotifyByAlipay(String payCarOrderNotifyByAlipay) {
        this.payCarOrderNotifyByAlipay = payCarOrderNotifyByAlipay;
    }
}
