/*
 * Serializable record of one deposit authorisation: owner, grant and release times, trade and
 * order numbers, bank and card details, amount, status, system warning and advice text, and a
 * countdown time. Every value is a String with a plain getter and setter. Several fields are
 * declared below the accessors, which Java allows because field position does not affect access.
 */
package cn.midaria.model;

import java.io.Serializable;

public class DepositRecord implements Serializable {
	private String id;
	private String customerId;
	private String name;
	private String grantTime;//授权时间
	private String grantEndTime;//解除授权时间
	private String createTime;
	private String updateTime;
	private String tradeNo;//交易号
	private String orderId;//订单id
	private String queryId;
	
	public String getQueryId() {
		return queryId;
	}
	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * phone is declared far below, with the later fields; its getter and setter work the same
	 * regardless of that position.
	 */
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getGrantTime() {
		return grantTime;
	}
	public void setGrantTime(String grantTime) {
		this.grantTime = grantTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	/**
	 * grantMoney is text, so it must be parsed before any arithmetic.
	 */
	public String getGrantMoney() {
		return grantMoney;
	}
	public void setGrantMoney(String grantMoney) {
		this.grantMoney = grantMoney;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPreRentalEndTime() {
		return preRentalEndTime;
	}
	public void setPreRentalEndTime(String preRentalEndTime) {
		this.preRentalEndTime = preRentalEndTime;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getGrantEndTime() {
		return grantEndTime;
	}
	public void setGrantEndTime(String grantEndTime) {
		this.grantEndTime = grantEndTime;
	}

	private String status;

	private String bankName;
	private String grantMoney;
	private String phone;
	private String preRentalEndTime;//预计租赁结束时间
	private String cardNumber;
	
	/**
	 * Both are plain strings whose setters do no checks, so null or empty values pass through
	 * unchanged.
	 */
	private String systemWarning;
	private String systemAdvise;
	public String getSystemWarning() {
		return systemWarning;
	}
	public void setSystemWarning(String systemWarning) {
		this.systemWarning = systemWarning;
	}
	public String getSystemAdvise() {
		return systemAdvise;
	}
	public void setSystemAdvise(String systemAdvise) {
		this.systemAdvise = systemAdvise;
	}
	
	/**
	 * preCountDownTime backs two getters: getPreCountDownTime and getExpiryTime both return it,
	 * and only setPreCountDownTime writes it.
	 */
	private String preCountDownTime;
	public String getPreCountDownTime() {
		return preCountDownTime;
	}
	public void setPreCountDownTime(String preCountDownTime) {
		this.preCountDownTime = preCountDownTime;
	}
	/**
	 * Has no field of its own and reads preCountDownTime, so setting the countdown also changes
	 * the expiry value seen here.
	 */
	public String getExpiryTime() {
		return preCountDownTime;
	}
	
	
}
