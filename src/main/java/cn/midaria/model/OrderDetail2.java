/*
 * Holds one trip's details as plain values, nearly all stored as strings, so whoever reads times,
 * mileages and costs must parse them. Besides the usual getter and setter pairs, it has a second
 * set of read-only getters that return the same fields under other names; for example,
 * getPlateNumber returns carNumber, so one stored value shows through both names. No member does
 * more than store or return a field. CalcResponse carries one of these as its data.
 */
package cn.midaria.model;

import java.util.ArrayList;

/**
 * 行程详情
 * 
 */
public class OrderDetail2 {
	// 返车确认
	private String returnCarConfirm;
	// 返回信息（如：请缩回车轮后重新操作）
	private String describe;

	// 车辆id
	private String carId;
	/**
	 * Three getters read this one value: getCreatedTime, getReserveTime and getStartTime.
	 */
	private String createdTime;
	/**
	 * Primitive boolean, so it reads false until set.
	 */
	private boolean supportAutoReturnCar;
	/**
	 * Free text; nothing in this class checks which values it may take.
	 */
	private String orderStatus;
	// 商户id
	private String merchantId;
	private String fastdfsUrl;
	// 盒子品牌
	private String manufacturerName;
	private String calType;
	// 订单id
	private String orderId;
	// 预计取车时间
	private String appointmentTime;
	/**
	 * Has only its own getter and setter. getPickupAddress reads schemingGetSiteName, not this
	 * field.
	 */
	private String realityGetSiteName;
	// 订单类型
	private String orderType;
	// 订单类型名称
	private String typeName;
	private String priceTypeId;
	/**
	 * getCheckStatus also returns this field.
	 */
	private String returnCarStatus;
	// 剩余里程（kms）
	private String surplusKms;
	/**
	 * getServerTime also returns this field. It is kept as a string, so any time comparison needs
	 * parsing first.
	 */
	private String currentTime;
	// 车牌号
	private String carNumber;
	// 取车开始汽油数
	private String kmsForGet;
	// 还车结束汽油数
	private String kmsForReturn;
	/**
	 * getRealityReturnTime and getReturnTime both return this field.
	 */
	private String realityReturnTime;
	// 实际取车时间
	private String realityGetTime;
	// 控制门禁密码
	private String controlDoorPassword;
	// 盒子每返回一次数据接口，需要上传此标记（如果此标记跟最后一次不一致，视为一次成功的数据传输，否则视为数据闪断）
	private String feedBackMarked;
	// 预约还车时间
	private String schemingReturnTime;
	// 预约还车站点
	private String schemingReturnSiteName;
	// 预约还车站点id
	private String schemingReturnSiteId;
	// 预约取车时间
	private String schemingGetTime;
	// 预约取车站点
	private String schemingGetSiteName;
	// 预约取车站点id
	private String schemingGetSiteId;
	// 实际取车站点id
	private String relityGetSiteId;
	// 订单返车站点
	private String realityReturnSiteName;
	// 订单返车后当前站点id
	private String relityReturnSiteId;
	private String backTag;
	// 通电前验证
	private boolean canFeedback;
	// 每公里费用
	private String perKmsCost;

	private String deviceStatus;
	/**
	 * getDeviceUrl also returns this field.
	 */
	private String httpServerURL;
	// 车辆状态图片
	private ArrayList<ImageInfo> carImages;
	private String littleIcon;
	// 控制设备编号
	private String deviceNO;
	private String customerId;
	/**
	 * payStatus, timeLimit and matters have getters but no setters. Private fields without setters
	 * can only be filled by code in this class or by writing fields directly, so they stay null
	 * otherwise.
	 */
	private String payStatus;
	// 免费保留时长（分钟）
	private String timeLimit;
	private String matters;

	public String getPayStatus() {
		return payStatus;
	}

	/**
	 * The field note says the value is a number of minutes, but it is returned as raw text and is
	 * null when never filled.
	 */
	public String getTimeLimit() {
		return timeLimit;
	}

	public String getMatters() {
		return matters;
	}

	/**
	 * The getters from here to getDeviceUrl are aliases that return fields stored elsewhere. None
	 * has a setter of its own, so values arrive through the original setters; for example,
	 * setCarNumber feeds this getter.
	 */
	public String getPlateNumber() {
		return carNumber;
	}

	/**
	 * Returns the same value as getTypeName.
	 */
	public String getCarTypeName() {
		return typeName;
	}

	/**
	 * Returns the same value as getSurplusKms. The remaining-kms note on that field applies here
	 * too.
	 */
	public String getEnduranceMileage() {
		return surplusKms;
	}

	/**
	 * Returns the same value as getReturnCarStatus.
	 */
	public String getCheckStatus() {
		return returnCarStatus;
	}

	/**
	 * Returns createdTime. getStartTime below returns it too, so reserve time and start time are
	 * always equal here.
	 */
	public String getReserveTime() {
		return createdTime;
	}

	/**
	 * Same field as getReserveTime and getCreatedTime.
	 */
	public String getStartTime() {
		return createdTime;
	}

	/**
	 * Returns the same value as getCurrentTime.
	 */
	public String getServerTime() {
		return currentTime;
	}

	/**
	 * Returns the actual pickup time, the same as getRealityGetTime.
	 */
	public String getPickupTime() {
		return realityGetTime;
	}

	/**
	 * Returns the scheduled pickup site name from schemingGetSiteName, not the actual one in
	 * realityGetSiteName.
	 */
	public String getPickupAddress() {
		return schemingGetSiteName;
	}

	/**
	 * Returns the actual return time, the same as getRealityReturnTime.
	 */
	public String getReturnTime() {
		return realityReturnTime;
	}

	/**
	 * Returns the actual return site name. getPickupAddress, by contrast, returns a scheduled
	 * site.
	 */
	public String getReturnAddress() {
		return realityReturnSiteName;
	}

	/**
	 * Boolean alias of getCanFeedback. It reads false until setCanFeedback(true) is called.
	 */
	public boolean isEvaluable() {
		return canFeedback;
	}

	/**
	 * Returns controlDoorPassword, the same as getControlDoorPassword.
	 */
	public String getPwdLock() {
		return controlDoorPassword;
	}

	/**
	 * Returns kmsForGet, the same as getKmsForGet, still as unparsed text.
	 */
	public String getStartMileage() {
		return kmsForGet;
	}

	/**
	 * Returns kmsForReturn, the same as getKmsForReturn.
	 */
	public String getEndMileage() {
		return kmsForReturn;
	}

	/**
	 * Returns deviceNO, the same as getDeviceNO. The two names differ only in letter case, so a
	 * rename must keep both in step.
	 */
	public String getDeviceNo() {
		return deviceNO;
	}

	public String getDeviceUrl() {
		return httpServerURL;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getSchemingGetSiteId() {
		return schemingGetSiteId;
	}

	public void setSchemingGetSiteId(String schemingGetSiteId) {
		this.schemingGetSiteId = schemingGetSiteId;
	}

	public String getReturnCarStatus() {
		return returnCarStatus;
	}

	/**
	 * Also changes what getCheckStatus returns.
	 */
	public void setReturnCarStatus(String returnCarStatus) {
		this.returnCarStatus = returnCarStatus;
	}

	public String getLittleIcon() {
		return littleIcon;
	}

	public void setLittleIcon(String littleIcon) {
		this.littleIcon = littleIcon;
	}

	public String getSchemingGetTime() {
		return schemingGetTime;
	}

	public void setSchemingGetTime(String schemingGetTime) {
		this.schemingGetTime = schemingGetTime;
	}

	public String getRelityReturnSiteId() {
		return relityReturnSiteId;
	}

	public void setRelityReturnSiteId(String relityReturnSiteId) {
		this.relityReturnSiteId = relityReturnSiteId;
	}

	public String getBackTag() {
		return backTag;
	}

	public void setBackTag(String backTag) {
		this.backTag = backTag;
	}

	public String getDeviceNO() {
		return deviceNO;
	}

	public void setDeviceNO(String deviceNO) {
		this.deviceNO = deviceNO;
	}

	public String getRelityGetSiteId() {
		return relityGetSiteId;
	}

	public void setRelityGetSiteId(String relityGetSiteId) {
		this.relityGetSiteId = relityGetSiteId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getRealityReturnTime() {
		return realityReturnTime;
	}

	/**
	 * Also changes what getReturnTime returns.
	 */
	public void setRealityReturnTime(String realityReturnTime) {
		this.realityReturnTime = realityReturnTime;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getPriceTypeId() {
		return priceTypeId;
	}

	public void setPriceTypeId(String priceTypeId) {
		this.priceTypeId = priceTypeId;
	}

	public String getSchemingReturnSiteName() {
		return schemingReturnSiteName;
	}

	public void setSchemingReturnSiteName(String schemingReturnSiteName) {
		this.schemingReturnSiteName = schemingReturnSiteName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public String getRealityGetTime() {
		return realityGetTime;
	}

	/**
	 * Also changes what getPickupTime returns.
	 */
	public void setRealityGetTime(String realityGetTime) {
		this.realityGetTime = realityGetTime;
	}

	public String getRealityReturnSiteName() {
		return realityReturnSiteName;
	}

	/**
	 * Also changes what getReturnAddress returns.
	 */
	public void setRealityReturnSiteName(String realityReturnSiteName) {
		this.realityReturnSiteName = realityReturnSiteName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPerKmsCost() {
		return perKmsCost;
	}

	public void setPerKmsCost(String perKmsCost) {
		this.perKmsCost = perKmsCost;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	/**
	 * One call here sets what getCreatedTime, getReserveTime and getStartTime all return.
	 */
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getHttpServerURL() {
		return httpServerURL;
	}

	/**
	 * Also changes what getDeviceUrl returns.
	 */
	public void setHttpServerURL(String httpServerURL) {
		this.httpServerURL = httpServerURL;
	}

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	/**
	 * Also changes what getServerTime returns.
	 */
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Also changes what getCarTypeName returns.
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSurplusKms() {
		return surplusKms;
	}

	/**
	 * Also changes what getEnduranceMileage returns.
	 */
	public void setSurplusKms(String surplusKms) {
		this.surplusKms = surplusKms;
	}

	public String getFastdfsUrl() {
		return fastdfsUrl;
	}

	public void setFastdfsUrl(String fastdfsUrl) {
		this.fastdfsUrl = fastdfsUrl;
	}

	public String getSchemingGetSiteName() {
		return schemingGetSiteName;
	}

	public void setSchemingGetSiteName(String schemingGetSiteName) {
		this.schemingGetSiteName = schemingGetSiteName;
	}

	public String getReturnCarConfirm() {
		return returnCarConfirm;
	}

	public void setReturnCarConfirm(String returnCarConfirm) {
		this.returnCarConfirm = returnCarConfirm;
	}

	public String getCarNumber() {
		return carNumber;
	}

	/**
	 * Also changes what getPlateNumber returns.
	 */
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public String getRealityGetSiteName() {
		return realityGetSiteName;
	}

	public void setRealityGetSiteName(String realityGetSiteName) {
		this.realityGetSiteName = realityGetSiteName;
	}

	/**
	 * A boolean read through a get-prefixed name. It reads false until set.
	 */
	public boolean getSupportAutoReturnCar() {
		return supportAutoReturnCar;
	}

	public void setSupportAutoReturnCar(boolean supportAutoReturnCar) {
		this.supportAutoReturnCar = supportAutoReturnCar;
	}

	public void setSchemingReturnSiteId(String schemingReturnSiteId) {
		this.schemingReturnSiteId = schemingReturnSiteId;
	}

	public String getSchemingReturnSiteId() {
		return schemingReturnSiteId;
	}

	public void setSchemingReturnTime(String schemingReturnTime) {
		this.schemingReturnTime = schemingReturnTime;
	}

	public String getSchemingReturnTime() {
		return schemingReturnTime;
	}

	public void setFeedBackMarked(String feedBackMarked) {
		this.feedBackMarked = feedBackMarked;
	}

	public String getFeedBackMarked() {
		return feedBackMarked;
	}

	/**
	 * Also changes what getPwdLock returns.
	 */
	public void setControlDoorPassword(String controlDoorPassword) {
		this.controlDoorPassword = controlDoorPassword;

	}

	public boolean getCanFeedback() {
		return canFeedback;
	}

	public void setCanFeedback(boolean canFeedback) {
		// Also changes what isEvaluable returns.
		this.canFeedback = canFeedback;
	}

	public String getControlDoorPassword() {
		return controlDoorPassword;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this object.
	 * It is null until setCarImages is called.
	 */
	public ArrayList<ImageInfo> getCarImages() {
		return carImages;
	}

	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public void setCarImages(ArrayList<ImageInfo> carImages) {
		this.carImages = carImages;
	}

	public String getCalType() {
		return calType;
	}

	public void setCalType(String calType) {
		this.calType = calType;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getKmsForGet() {
		return kmsForGet;
	}

	/**
	 * The parameter has a different name, but its value is stored in kmsForGet and read back by
	 * getKmsForGet and getStartMileage.
	 */
	public void setKmsForGet(String limitKmsTip) {
		this.kmsForGet = limitKmsTip;
	}

	public String getKmsForReturn() {
		return kmsForReturn;
	}

	public void setKmsForReturn(String kmsForReturn) {
		this.kmsForReturn = kmsForReturn;

	}

}
