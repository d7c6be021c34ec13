/*
 * Payment notification response carrying the trade number, a return URL and a notify value, all as
 * Strings.
 */
package cn.midaria.model.response;

import cn.midaria.model.BaseResponse;

public class BalancePayNotify extends BaseResponse {
    /**
     * The field out_trade_no is reached through getOutTradeNo and setOutTradeNo.
     */
    private String out_trade_no;

    private String balanceReturnUrl;
    private String payRechargeBalanceNotifyByCibWechat;

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getBalanceReturnUrl() {
        return balanceReturnUrl;
    }

    public void setBalanceReturnUrl(String balanceReturnUrl) {
        this.balanceReturnUrl = balanceReturnUrl;
    }

    public String getPayRechargeBalanceNotifyByCibWechat() {
        return payRechargeBalanceNotifyByCibWechat;
    }

    public void setPayRechargeBalanceNotifyByCibWechat(String payRechargeBalanceNotifyByCibWechat) {
        this.payRechargeBalanceNotifyByCibWechat = payRechargeBalanceNotifyByCibWechat;
    }
}
