/*
 * Account data holding the current order, a coupon count, a balance and a map of warning texts
 * keyed by string. getOrderDetail is a second name for getOrder and returns the same object.
 */
package cn.midaria.model;

import java.util.Map;

public class AccountInfo {
    public OrderDetail getOrder() {
        return order;
    }

    public void setOrder(OrderDetail order) {
        this.order = order;
    }

    private OrderDetail order;

    public OrderDetail getOrderDetail() {
        return getOrder();
    }

    public int getCarCouponCount() {
        return carCouponCount;
    }

    public void setCarCouponCount(int carCouponCount) {
        this.carCouponCount = carCouponCount;
    }

    private int carCouponCount;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    private double balance;

    public Map<String,String> getWarningMsg() {
        return warningMsg;
    }

    public void setWarningMsg(Map<String,String> warningMsg) {
        this.warningMsg = warningMsg;
    }

    /**
     * Null until set, so readers of getWarningMsg must allow for that.
     */
    private Map<String,String> warningMsg;
}
