/*
 * Name, money and status can be changed through setters, while the two timestamps are read-only.
 */
package cn.midaria.model;

/**
 * One deposit line. status is "live", "退款中" or "已退款".
 */
public class RefundRecord {
    private String name;
    /**
     * Held as a double, so amounts can carry binary rounding error and need rounding for display.
     */
    private double money;
    private String status;
    private String createdTime;
    private String updatedTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }
}
