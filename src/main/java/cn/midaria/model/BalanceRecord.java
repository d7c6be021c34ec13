package cn.midaria.model;

/**
 * One stored-balance record. createdTime is text starting with yyyyMMdd.
 */
public class BalanceRecord {
    private String createdTime;
    private String type;
    private double addBalance;

    public String getCreatedTime() {
        return createdTime;
    }

    public String getType() {
        return type;
    }

    public double getAddBalance() {
        return addBalance;
    }
}
