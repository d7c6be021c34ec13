/*
 * Every order value is read-only, and checked is the only field that can change, through
 * setChecked. Amounts, times and reserveMinutes are all strings, so sums or comparisons need
 * parsing first, and a missing value is null, not zero.
 */
package cn.midaria.model;

/**
 * One charging order. Fees are text; checked is the list's delete-mode selection.
 */
public class ElectricizeHistoryItem {
    private String orderId;
    private String orderStatus;
    private String payStatus;
    private String title;
    private String electricity;
    /**
     * Fees, coupon amount and discount are text, so adding chargeFee and serviceFee as strings
     * would join them rather than sum them; each must be parsed first.
     */
    private String chargeFee;
    private String serviceFee;
    private String couponAmount;
    private String discount;
    private String imageUrl;
    /**
     * These station and port codes share their names with the station and port fields of
     * DeviceInfoResponse: stationCode, deviceNo, factoryNo, grooveNo and groupNo.
     */
    private String stationCode;
    private String stationAddress;
    private String deviceNo;
    private String factoryNo;
    private String grooveNo;
    private String groupNo;
    private String parkingSide;
    private String controlUrl;
    private String pilesInfo;
    private String startTime;
    private String endTime;
    private String payTime;
    private String reserveMinutes;
    /**
     * A primitive boolean, so every order starts unselected and only setChecked changes it.
     */
    private boolean checked;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getElectricity() {
        return electricity;
    }

    public String getChargeFee() {
        return chargeFee;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getFactoryNo() {
        return factoryNo;
    }

    public String getGrooveNo() {
        return grooveNo;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public String getParkingSide() {
        return parkingSide;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    public String getPilesInfo() {
        return pilesInfo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getReserveMinutes() {
        return reserveMinutes;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
