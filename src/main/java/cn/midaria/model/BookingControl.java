/*
 * Write-only holder with setters and no getters, so callers fill the eleven text fields one by one
 * and the values leave the object only as a whole, as when it is written out as the JSON body. A
 * field stays null until its setter runs.
 */
package cn.midaria.model;

/**
 * Control payload for starting a booked charge, sent as JSON. Every value is text.
 */
public class BookingControl {
    /**
     * These flag fields, like isCancelBooking, are strings, so flag values must be passed as text,
     * not as booleans.
     */
    private String isOverComputeCost;
    private String isNotification;
    private String isHeart;
    private String stationCode;
    private String bookingNo;
    private String factoryNo;
    private String grooveNo;
    private String ctrlOrderType;
    private String groupNo;
    private String isCancelBooking;
    private String controlKey;

    public void setIsOverComputeCost(String isOverComputeCost) {
        this.isOverComputeCost = isOverComputeCost;
    }

    public void setIsNotification(String isNotification) {
        this.isNotification = isNotification;
    }

    public void setIsHeart(String isHeart) {
        this.isHeart = isHeart;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setBookingNo(String bookingNo) {
        this.bookingNo = bookingNo;
    }

    public void setFactoryNo(String factoryNo) {
        this.factoryNo = factoryNo;
    }

    public void setGrooveNo(String grooveNo) {
        this.grooveNo = grooveNo;
    }

    public void setCtrlOrderType(String ctrlOrderType) {
        this.ctrlOrderType = ctrlOrderType;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public void setIsCancelBooking(String isCancelBooking) {
        this.isCancelBooking = isCancelBooking;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }
}
