/*
 * Plain data for one order, repeating many of OrderCostInfo's fields such as the cost parts, kms
 * values and times, and adding id and usableCuponCost. All values are Strings with plain
 * accessors, and getDescribe again maps null or empty to "". Unlike OrderCostInfo, this class does
 * not implement Serializable.
 */
package cn.midaria.model;

import android.text.TextUtils;

/**
 * 功能：订单bean
 */

public class OrderDetail {

    /**
     * Set separately from cityDiscountCost; the code does not link the two.
     */
    public String getCityDiscountDes() {
        return cityDiscountDes;
    }

    public void setCityDiscountDes(String cityDiscountDes) {
        this.cityDiscountDes = cityDiscountDes;
    }

    private String cityDiscountDes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Text id, null until set. equals and hashCode are not overridden, so two objects with the
     * same id still count as different in list lookups such as indexOf.
     */
    private String id;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    private String carId;
    private String kmsForGet;
    private String kmsForReturn;
    private String realityGetTime;
    private String realityReturnTime;

    /**
     * kms, kmsForGet and kmsForReturn are independent strings, and none is derived from the
     * others.
     */
    public String getKms() {
        return kms;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    private String kms;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    private String carNumber;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    private String typeName;

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    private String manufacturerName;

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    private String typeDes;

    /**
     * Stored as given; the cost parts below do not add up into it.
     */
    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    private String totalCost;

    public String getOtherCost() {
        return otherCost;
    }

    public void setOtherCost(String otherCost) {
        this.otherCost = otherCost;
    }

    private String otherCost;

    public String getInsuranceCost() {
        return insuranceCost;
    }

    public void setInsuranceCost(String insuranceCost) {
        this.insuranceCost = insuranceCost;
    }

    private String insuranceCost;

    public String getMaintenanceCost() {
        return maintenanceCost;
    }

    public void setMaintenanceCost(String maintenanceCost) {
        this.maintenanceCost = maintenanceCost;
    }


    private String maintenanceCost;

    public String getPenaltyCost() {
        return penaltyCost;
    }

    public void setPenaltyCost(String penaltyCost) {
        this.penaltyCost = penaltyCost;
    }

    private String penaltyCost;

    public String getFestivalCost() {
        return festivalCost;
    }

    public void setFestivalCost(String festivalCost) {
        this.festivalCost = festivalCost;
    }

    private String festivalCost;

    public String getKmsCost() {
        return kmsCost;
    }

    public void setKmsCost(String kmsCost) {
        this.kmsCost = kmsCost;
    }

    private String kmsCost;

    public String getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(String timeCost) {
        this.timeCost = timeCost;
    }

    private String timeCost;

    public String getCityDiscountCost() {
        return cityDiscountCost;
    }

    public void setCityDiscountCost(String cityDiscountCost) {
        this.cityDiscountCost = cityDiscountCost;
    }

    private String cityDiscountCost;

    public String getUseCost() {
        return useCost;
    }

    public void setUseCost(String useCost) {
        this.useCost = useCost;
    }

    private String useCost;

    public String getDiscountDes() {
        return discountDes;
    }

    public void setDiscountDes(String discountDes) {
        this.discountDes = discountDes;
    }

    /**
     * Only a single description string exists here; there is no list form as in OrderCostInfo.
     */
    private String discountDes;

    public String getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(String startingPrice) {
        this.startingPrice = startingPrice;
    }

    private String startingPrice;
    private String calType;

    public String getKmsForGet() {
        return kmsForGet;
    }

    public void setKmsForGet(String kmsForGet) {
        this.kmsForGet = kmsForGet;
    }

    public String getKmsForReturn() {
        return kmsForReturn;
    }

    public void setKmsForReturn(String kmsForReturn) {
        this.kmsForReturn = kmsForReturn;
    }

    /**
     * Times are text with no format enforced.
     */
    public String getRealityGetTime() {
        return realityGetTime;
    }

    public void setRealityGetTime(String realityGetTime) {
        this.realityGetTime = realityGetTime;
    }

    public String getRealityReturnTime() {
        return realityReturnTime;
    }

    public void setRealityReturnTime(String realityReturnTime) {
        this.realityReturnTime = realityReturnTime;
    }

    /**
     * Returns "" for null or empty; the other getters return null for fields never set.
     */
    public String getDescribe() {
        return TextUtils.isEmpty(describe) ? "" : describe;
    }

    /**
     * Stores null or empty as given; only the getter normalizes it.
     */
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    private String describe;

    public String getCalType() {
        return calType;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    /**
     * Appears only in this class and not in OrderCostInfo, and is held as text like the other
     * costs.
     */
    public String getUsableCuponCost() {
        return usableCuponCost;
    }

    public void setUsableCuponCost(String usableCuponCost) {
        this.usableCuponCost = usableCuponCost;
    }

    private String usableCuponCost;
}
