/*
 * Wraps one site's details in a response. data arrives either as received or through setMsg, and
 * callers read it with getData. SiteInfo keeps every value as text and exposes the opening hours
 * as getOpenTime and getCloseTime. It offers the coordinates under two pairs of names, and
 * hasCoordinates says whether they can be used before the map or route planning asks for them.
 */
package cn.midaria.model;

import java.io.Serializable;

/**
 * One site in detail, for the map pop-up and route planning. setMsg fills data.
 */
public class SiteResponse extends BaseResponse {
    private SiteInfo data;

    public SiteInfo getData() {
        return data;
    }

    /**
     * Despite its name, this replaces the whole data object; passing null clears it.
     */
    public void setMsg(SiteInfo data) {
        this.data = data;
    }

    /**
     * Every value is text. The counts are what can be rented, charged or parked now; the night
     * flags are "1" when allowed.
     */
    public static class SiteInfo implements Serializable {
        private String id;
        private String siteName;
        private String address;
        private String details;
        private String distance;
        private String startTimeForWork;
        private String endTimeForWork;
        private String canRentCount;
        private String canChargeCount;
        private String canParkCount;
        private String nightGetCar;
        private String nightReturnCar;
        private String lat;
        private String lng;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSiteName() {
            return siteName;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDetails() {
            return details;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setStartTimeForWork(String startTimeForWork) {
            this.startTimeForWork = startTimeForWork;
        }

        public void setEndTimeForWork(String endTimeForWork) {
            this.endTimeForWork = endTimeForWork;
        }

        /**
         * Returns the value stored by setStartTimeForWork; there is no getter under the field's
         * own name.
         */
        public String getOpenTime() {
            return startTimeForWork;
        }

        public String getCloseTime() {
            return endTimeForWork;
        }

        public String getCanRentCount() {
            return canRentCount;
        }

        public String getCanChargeCount() {
            return canChargeCount;
        }

        public String getCanParkCount() {
            return canParkCount;
        }

        public String getNightGetCar() {
            return nightGetCar;
        }

        public String getNightReturnCar() {
            return nightReturnCar;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        /**
         * Returns the same value as getLat, for callers that use the longer name; getLongitude
         * mirrors getLng in the same way.
         */
        public String getLatitude() {
            return getLat();
        }

        public String getLongitude() {
            return getLng();
        }

        /**
         * True when lat and lng are both numbers other than 0 (a Site without coordinates gives
         * "0.0").
         */
        public boolean hasCoordinates() {
            // Double.parseDouble throws NullPointerException on a null field and
            // NumberFormatException on non-numeric text, and both are caught below. For example,
            // lat "31.23" with lng null gives false, and so does lat "31.23" with lng "0".
            try {
                return Double.parseDouble(lat) != 0 && Double.parseDouble(lng) != 0;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
