/*
 * Exposes the inherited WeChat pay call under three entry points; sendRequest and startPay pass
 * the order through unchanged.
 */
package cn.midaria.pay;

import android.app.Activity;

import cn.midaria.pay.config.WeChatPayer;

/**
 * 微信支付请求：下单和唤起微信由 WeChatPayer 完成，结果回到 WXPayEntryActivity
 */
public class PayRequest extends WeChatPayer {

    /**
     * @param totalFee 金额，单位分
     */
    public void sendRequest(Activity activity, String body, String notifyUrl, String outTradeNo, String totalFee) {
        pay(activity, body, notifyUrl, outTradeNo, totalFee);
    }

    public void startPay(Activity activity, String body, String notifyUrl, String outTradeNo, String totalFee) {
        sendRequest(activity, body, notifyUrl, outTradeNo, totalFee);
    }

    /** 网页发起的支付：用户、订单号、商品描述、金额（分），不带通知地址 */
    public void submit(Activity activity, String userId, String orderNo, String subject, String totalFee) {
        // userId is not forwarded, subject becomes the order body, and the notify URL is empty.
        sendRequest(activity, subject, "", orderNo, totalFee);
    }
}
