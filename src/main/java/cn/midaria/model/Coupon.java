package cn.midaria.model;

import java.io.Serializable;

/**
 * A coupon. balance is the amount as text; type groups coupons that may not be stacked.
 */
public class Coupon implements Serializable {
    private String id;
    private int type;
    private String balance;
    private String describe;
    private String toDate;
    private String status;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * The amount as a number; a missing or unparsable balance counts as 0.
     */
    public double getBalanceValue() {
        try {
            return Double.parseDouble(balance);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDescribe() {
        return describe;
    }

    public String getToDate() {
        return toDate;
    }

    public String getStatus() {
        return status;
    }
}
