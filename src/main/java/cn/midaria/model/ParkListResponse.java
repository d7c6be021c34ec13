/*
 * Read-only list of spaces, read through getParkList rather than getList. Each ParkItem names its
 * space (spaceId, name, areaName), the site it belongs to (siteCode, siteName) and its merchantId,
 * and gives its status and charger data as text.
 */
package cn.midaria.model;

import java.util.List;

/**
 * Parking spaces of a site. status "空闲" is free, hasCharger "是" has a charger.
 */
public class ParkListResponse extends BaseResponse {
    /**
     * Null if never set; getParkList returns this list itself.
     */
    private List<ParkItem> parkList;

    public List<ParkItem> getParkList() {
        return parkList;
    }

    public static class ParkItem {
        private String spaceId;
        private String name;
        private String areaName;
        private String siteCode;
        private String siteName;
        private String merchantId;
        private String status;
        /**
         * hasCharger is a text flag, not a boolean, and chargerCount and bindingCount are numbers
         * held as strings, so a caller must compare or parse them.
         */
        private String hasCharger;
        private String chargerCount;
        private String bindingCount;
        private String imgUrl;

        public String getSpaceId() {
            return spaceId;
        }

        public String getName() {
            return name;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getSiteCode() {
            return siteCode;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getStatus() {
            return status;
        }

        public String getHasCharger() {
            return hasCharger;
        }

        public String getChargerCount() {
            return chargerCount;
        }

        public String getBindingCount() {
            return bindingCount;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
