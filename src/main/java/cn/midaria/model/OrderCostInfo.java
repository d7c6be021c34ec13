/*
 * Serializable data for one order's costs, car and sites. Every value is a String except couponId,
 * which is an Object, and discountDesList, which is a list of strings. Every member is a plain
 * getter or setter over its field, except getDescribe, which turns null or empty into "". No field
 * is computed from or checked against another, so totals, parts and descriptions stay exactly as
 * they were set.
 */
package cn.midaria.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * There is no serialVersionUID, so the JVM derives one from the class shape. Adding, removing or
 * retyping a field therefore makes earlier serialized copies unreadable.
 */
public class OrderCostInfo implements Serializable {

    /**
     * Null until set; every getter except getDescribe returns the stored value, including null.
     */
    private String calType;

    public String getCalType() {
        return calType;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    /**
     * Never returns null: both null and "" come back as "", so callers can append the result
     * directly.
     */
    public String getDescribe() {
        return TextUtils.isEmpty(describe) ? "" : describe;
    }

    /**
     * Stores the value as given, including null; only the getter normalizes it.
     */
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    private String describe;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    private String carId;
    private String kmsForGet;
    private String kmsForReturn;

    /**
     * kms, kmsForGet and kmsForReturn are independent strings. Nothing here derives kms from the
     * other two or checks that they agree.
     */
    public String getKms() {
        return kms;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    private String kms;

    public String getPriceTypeTableName() {
        return priceTypeTableName;
    }

    public void setPriceTypeTableName(String priceTypeTableName) {
        this.priceTypeTableName = priceTypeTableName;
    }

    private String priceTypeTableName;

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    private String typeDes;

    /**
     * Site ids and names come in separate pairs for getting and for returning, and nothing here
     * checks that an id matches its name.
     */
    public String getRelityReturnSiteId() {
        return relityReturnSiteId;
    }

    public void setRelityReturnSiteId(String relityReturnSiteId) {
        this.relityReturnSiteId = relityReturnSiteId;
    }

    private String relityReturnSiteId;

    public String getRelityGetSiteId() {
        return relityGetSiteId;
    }

    public void setRelityGetSiteId(String relityGetSiteId) {
        this.relityGetSiteId = relityGetSiteId;
    }

    private String relityGetSiteId;

    public String getRedShare() {
        return redShare;
    }

    public void setRedShare(String redShare) {
        this.redShare = redShare;
    }

    private String redShare;

    /**
     * Times are stored as text, and no format is enforced in this class.
     */
    public String getRealityReturnTime() {
        return realityReturnTime;
    }

    public void setRealityReturnTime(String realityReturnTime) {
        this.realityReturnTime = realityReturnTime;
    }

    private String realityReturnTime;

    /**
     * Prices are text as well, so callers must parse them. A value such as "12.50" stays exactly
     * as set, with no rounding here.
     */
    public String getMinutePrice() {
        return minutePrice;
    }

    public void setMinutePrice(String minutePrice) {
        this.minutePrice = minutePrice;
    }

    private String minutePrice;

    public String getKmsForReturn() {
        return kmsForReturn;
    }

    public void setKmsForReturn(String kmsForReturn) {
        this.kmsForReturn = kmsForReturn;
    }

    public String getPriceTypeId() {
        return priceTypeId;
    }

    public void setPriceTypeId(String priceTypeId) {
        this.priceTypeId = priceTypeId;
    }

    public String getRelityGetSiteName() {
        return relityGetSiteName;
    }

    public void setRelityGetSiteName(String relityGetSiteName) {
        this.relityGetSiteName = relityGetSiteName;
    }

    private String priceTypeId,relityGetSiteName;

    public String getPriceTypeName() {
        return priceTypeName;
    }

    public void setPriceTypeName(String priceTypeName) {
        this.priceTypeName = priceTypeName;
    }

    private String priceTypeName,realityGetTime;

    public String getRealityGetTime() {
        return realityGetTime;
    }

    public void setRealityGetTime(String realityGetTime) {
        this.realityGetTime = realityGetTime;
    }

    public String getMidariaMoney() {
        return midariaMoney;
    }

    public void setMidariaMoney(String midariaMoney) {
        this.midariaMoney = midariaMoney;
    }

    private String midariaMoney;

    public String getCouponBalance() {
        return couponBalance;
    }

    public void setCouponBalance(String couponBalance) {
        this.couponBalance = couponBalance;
    }

    private String couponBalance;

    public String getKmsForGet() {
        return kmsForGet;
    }

    public void setKmsForGet(String kmsForGet) {
        this.kmsForGet = kmsForGet;
    }

    /**
     * Declared as Object, so whatever value is set is kept as is. Callers must check its type
     * before casting.
     */
    public Object getCouponId() {
        return couponId;
    }

    public void setCouponId(Object couponId) {
        this.couponId = couponId;
    }

    private Object couponId;

    /**
     * Free text; this class enforces no fixed set of status values.
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    private String orderStatus;

    public String getPerKms() {
        return perKms;
    }

    public void setPerKms(String perKms) {
        this.perKms = perKms;
    }

    private String perKms;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    private String typeName;

    /**
     * Held separately from the cost fields; nothing here ties the amount to pay to them.
     */
    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    private String payMoney;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    private String carNumber;

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    private String manufacturerName;

    public String getRelityReturnSiteName() {
        return relityReturnSiteName;
    }

    public void setRelityReturnSiteName(String relityReturnSiteName) {
        this.relityReturnSiteName = relityReturnSiteName;
    }

    private String relityReturnSiteName;

    /**
     * Stored, not summed: setting a part such as timeCost or kmsCost leaves totalCost unchanged.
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

    /**
     * cityDiscountCost and cityDiscountDes are set separately, and changing one leaves the other
     * untouched.
     */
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

    /**
     * Separate from discountDesList; the single string and the list are not kept in step.
     */
    public String getDiscountDes() {
        return discountDes;
    }

    public void setDiscountDes(String discountDes) {
        this.discountDes = discountDes;
    }

    private String discountDes;

    public String getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(String startingPrice) {
        this.startingPrice = startingPrice;
    }

    private String startingPrice;

    public String getCityDiscountDes() {
        return cityDiscountDes;
    }

    public void setCityDiscountDes(String cityDiscountDes) {
        this.cityDiscountDes = cityDiscountDes;
    }

    private String cityDiscountDes;

    /**
     * Returns the stored list itself, so changes the caller makes to it change this object.
     */
    public ArrayList<String> getDiscountDesList() {
        return discountDesList;
    }

    public void setDiscountDesList(ArrayList<String> discountDesList) {
        this.discountDesList = discountDesList;
    }

    /**
     * ArrayList is Serializable, so this field does not stop the class from being serialized.
     */
    private ArrayList<String> discountDesList;
}
