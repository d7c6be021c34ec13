/*
 * Response wrapper holding four strings: a trade number and three URL-named fields. Each value is
 * read back exactly as it was stored and may be null.
 */
package cn.midaria.model;

public class ChargeResult extends BaseResponse {
    public String getChargeReturnUrlBalance() {
        return chargeReturnUrlBalance;
    }

    public void setChargeReturnUrlBalance(String chargeReturnUrlBalance) {
        this.chargeReturnUrlBalance = chargeReturnUrlBalance;
    }

    public String getOutTradeNo() {
        return out_trade_no;
    }

    /**
     * The accessors use camel case, but the field itself keeps the underscored name out_trade_no.
     */
    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPayChargeOrderNotifyByCibWechat() {
        return payChargeOrderNotifyByCibWechat;
    }

    public void setPayChargeOrderNotifyByCibWechat(String payChargeOrderNotifyByCibWechat) {
        this.payChargeOrderNotifyByCibWechat = payChargeOrderNotifyByCibWechat;
    }

    /**
     * Plain text fields; nothing here checks their form.
     */
    private String chargeReturnUrlBalance;
    private String out_trade_no;
    private String payChargeOrderNotifyByCibWechat;
    private String alipayReturnUrl;

    public String getAlipayReturnUrl() {
        return alipayReturnUrl;
    }


}
