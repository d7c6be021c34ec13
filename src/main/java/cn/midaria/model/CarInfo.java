package cn.midaria.model;

import java.io.Serializable;

/**
 * One car at a site. status is text ("空闲", "使用", "充电"), surplusKms the remaining range as
 * text, and an empty deviceNO means the car has no telematics box.
 */
public class CarInfo implements Serializable {
    private String id;
    private String merchantId;
    private String carNumber;
    private String carTypeName;
    private String manufacturerName;
    private String describe;
    private String deviceNO;
    private String surplusKms;
    private String status;
    private String fastdfsUrl;
    private String littleImgs;

    public String getId() {
        return id;
    }

    public String getCarId() {
        return getId();
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDeviceNO() {
        return deviceNO;
    }

    public String getSurplusKms() {
        return surplusKms;
    }

    public String getStatus() {
        return status;
    }

    public String getFastdfsUrl() {
        return fastdfsUrl;
    }

    public String getLittleImgs() {
        return littleImgs;
    }
}
