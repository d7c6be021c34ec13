/*
 * Holds the detail of one charging order: cost, charging time, energy, start and last charge,
 * payment split, coupon, site and price fields. Each value is kept as a String and is read or
 * written only through its own getter and setter.
 */
package cn.midaria.model;

public class ChargeOrderDetail {
	private String cost;//费用
	private String chargingTime;//充电时间
	/**
	 * Exposed as getEQ and setEQ; the setter assigns straight to the capitalised field.
	 */
	private String EQ;//电量
	private String startCharge;//开始充电
	private String lastCharge;
	/**
	 * Money values stay as text, so callers must parse payMoney, cost, couponCost and the other
	 * amounts before any arithmetic, and must expect null when a value was never set.
	 */
	private String payMoney;//支付金额
	private String midariaMoney;//eakay支付

	private String couponCost;
	private String title;
	private String address;
	private String orderStatus;


	/**
	 * The snake_case field is reached only through getSparkingCost and setSparkingCost, so a
	 * mapper working by field name sees sparking_cost while one working by accessor sees
	 * sparkingCost.
	 */
	private String sparking_cost;
	private String price;
	private String siteName;//站点信息
	private String serverPrice;

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getLastCharge() {
		return lastCharge;
	}

	public void setLastCharge(String lastCharge) {
		this.lastCharge = lastCharge;
	}

	public String getMidariaMoney() {
		return midariaMoney;
	}

	public void setMidariaMoney(String midariaMoney) {
		this.midariaMoney = midariaMoney;
	}

	public String getServerPrice() {
		return serverPrice;
	}

	public void setServerPrice(String serverPrice) {
		this.serverPrice = serverPrice;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getStartCharge() {
		return startCharge;
	}
	public void setStartCharge(String startCharge) {
		this.startCharge = startCharge;
	}
	public String getSparkingCost() {
		return sparking_cost;
	}
	public void setSparkingCost(String spakingCost) {
		this.sparking_cost = spakingCost;
	}
	public String getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCouponCost() {
		return couponCost;
	}
	public void setCouponCost(String couponCost) {
		this.couponCost = couponCost;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEQ() {
		return EQ;
	}
	public void setEQ(String eQ) {
		EQ = eQ;
	}
	public String getChargingTime() {
		return chargingTime;
	}
	public void setChargingTime(String chargingTime) {
		this.chargingTime = chargingTime;
	}

	
}
