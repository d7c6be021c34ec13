/*
 * Holds the nearby charging stations carried by a server response, one SiteItem each. The fields
 * have getters only, so nothing in this code sets them.
 */
package cn.midaria.model;

import java.io.Serializable;
import java.util.List;

/**
 * Charging stations around the user.
 */
public class SiteListResult2 extends BaseResponse {
    private List<SiteItem> siteList;

    public List<SiteItem> getSiteList() {
        return siteList;
    }

    /**
     * A charging station (id is its code) with its number of free piles.
     */
    public static class SiteItem implements Serializable {
        private String id;
        private String siteName;
        private String address;
        /**
         * Distance stays as the received text, while lat and lng are numbers here, unlike the text
         * coordinates in SiteResponse.SiteInfo.
         */
        private String distance;
        private double lat;
        private double lng;
        private int freeCounts;

        public String getId() {
            return id;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getAddress() {
            return address;
        }

        public String getDistance() {
            return distance;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public int getFreeCounts() {
            return freeCounts;
        }
    }
}
