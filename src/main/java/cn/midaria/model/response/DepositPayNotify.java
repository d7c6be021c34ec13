/*
 * Deposit payment notification response carrying the trade number, a balance return URL and a
 * notify value.
 */
package cn.midaria.model.response;

import cn.midaria.model.BaseResponse;

public class DepositPayNotify extends BaseResponse {
    /**
     * Read and written as outTradeNo through getOutTradeNo and setOutTradeNo.
     */
    private String out_trade_no;

    private String returnUrlBalance;
    private String payRechargeDepositNotifyByCibWechat;

    public String getReturnUrlBalance() {
        return returnUrlBalance;
    }

    public void setReturnUrlBalance(String returnUrlBalance) {
        this.returnUrlBalance = returnUrlBalance;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPayRechargeDepositNotifyByCibWechat() {
        return payRechargeDepositNotifyByCibWechat;
    }

    public void setPayRechargeDepositNotifyByCibWechat(String payRechargeDepositNotifyByCibWechat) {
        this.payRechargeDepositNotifyByCibWechat = payRechargeDepositNotifyByCibWechat;
    }
}
