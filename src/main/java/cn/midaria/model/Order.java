package cn.midaria.model;

/**
 * A rental quote between two sites: price (calPrice) and allowed duration in seconds (calTimecost).
 */
public class Order {
    private String calPrice;
    private int calTimecost;
    private Site startSite;
    private Site endSite;

    public String getCalPrice() {
        return calPrice;
    }

    public int getCalTimecost() {
        return calTimecost;
    }

    public Site getStartSite() {
        return startSite;
    }

    public Site getEndSite() {
        return endSite;
    }
}
