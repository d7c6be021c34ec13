package cn.midaria.model;

/**
 * The wallet page: balance, deposit (moneyOfassure), coupons, the deposit kind (userMoneyType,
 * "3" = pre-authorisation, "2" = green channel) and, for pre-authorisation, its record.
 */
public class WalletInfo extends BaseResponse {
    private double balance;
    private double moneyOfassure;
    private int totalCouponCount;
    private boolean redState;
    private String userMoneyType;
    private DepositRecord creditGrantInfo;

    public double getBalance() {
        return balance;
    }

    public double getMoneyOfassure() {
        return moneyOfassure;
    }

    public int getTotalCouponCount() {
        return totalCouponCount;
    }

    public boolean isRedState() {
        return redState;
    }

    public String getUserMoneyType() {
        return userMoneyType;
    }

    public DepositRecord getCreditGrantInfo() {
        return creditGrantInfo;
    }
}
