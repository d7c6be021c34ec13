/*
 * Read-only reply with two nested types: SpaceInfo wraps only the picture link, and each PriceInfo
 * row gives one period's prices for thirty minutes, within four hours, over four hours and a whole
 * day. deposit and reserveMinutes are text and must be parsed before any arithmetic.
 */
package cn.midaria.model;

import java.util.List;

/**
 * A parking space: deposit, minutes it is held after reserving, its picture and the price table
 * by period. Prices are text; "0.00" means free.
 */
public class ParkDetailsResponse extends BaseResponse {
    private String deposit;
    private String reserveMinutes;
    private SpaceInfo spaceInfo;
    /**
     * One row per period, kept in the order given; getPriceList returns this list itself, or null
     * if it was never set.
     */
    private List<PriceInfo> priceList;

    public String getDeposit() {
        return deposit;
    }

    public String getReserveMinutes() {
        return reserveMinutes;
    }

    public SpaceInfo getSpaceInfo() {
        return spaceInfo;
    }

    public List<PriceInfo> getPriceList() {
        return priceList;
    }

    public static class SpaceInfo {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class PriceInfo {
        private String period;
        private String thirtyMinPrice;
        private String within4hPrice;
        private String over4hPrice;
        private String dayPrice;

        public String getPeriod() {
            return period;
        }

        public String getThirtyMinPrice() {
            return thirtyMinPrice;
        }

        public String getWithin4hPrice() {
            return within4hPrice;
        }

        public String getOver4hPrice() {
            return over4hPrice;
        }

        public String getDayPrice() {
            return dayPrice;
        }
    }
}
