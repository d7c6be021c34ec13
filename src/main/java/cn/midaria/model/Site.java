/*
 * Serializable record with no setters, so its values can be read but not changed from outside, and
 * getName is only another name for getSiteName. distance and the two work times are text, id is an
 * int, and lat and lng are doubles.
 */
package cn.midaria.model;

import java.io.Serializable;

/**
 * A site: name, address, coordinates, opening hours and distance from the user (text).
 */
public class Site implements Serializable {
    private int id;
    private String merchantId;
    private String siteName;
    private String address;
    private String distance;
    private String startTimeForWork;
    private String endTimeForWork;
    /**
     * Primitive doubles, so a site without coordinates reads 0,0.
     */
    private double lat;
    private double lng;

    public int getId() {
        return id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getName() {
        return getSiteName();
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getStartTimeForWork() {
        return startTimeForWork;
    }

    public String getEndTimeForWork() {
        return endTimeForWork;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
