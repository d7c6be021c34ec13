package cn.midaria.model;

import java.util.List;

/**
 * Parking lots around the user.
 */
public class SiteListResult extends BaseResponse {
    private List<SiteInfo> siteList;

    public List<SiteInfo> getSiteList() {
        return siteList;
    }

    /**
     * A parking lot: a site known by siteCode, with its number of free spaces (num).
     */
    public static class SiteInfo extends Site {
        private String siteCode;
        private int num;

        public String getSiteCode() {
            return siteCode;
        }

        public int getNum() {
            return num;
        }
    }
}
