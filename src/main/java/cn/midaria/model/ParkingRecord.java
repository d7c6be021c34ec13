package cn.midaria.model;

/**
 * One parking record. All times, costs and identifiers are held as unparsed Strings, so ordering
 * by time or adding up costs needs an explicit conversion by the caller. A null or malformed value
 * is kept as given.
 */
public class ParkingRecord {
	private String createdTime;
	private String status;
	private String factoryNo;
	private String spaceControllerSystemServer;
	private String spaceId;
	/**
	 * cost and receivableCost are separate values, and nothing here derives one from the other.
	 */
	private String cost;
	private String pFactoryNo;
	private String grooveNo;
	private String groupNo;
	private String imgUrl;
	private String receivableCost;
	private String pGrooveNo;
	private String reachTime;
	private String position;
	private String siteNameNo;
	private String site_code;
	private String parkTime;
	private String leaveTime;
	private String merchantId;
	private String orderId;
	private String reservedMinute;
	private String currentTime;
	/**
	 * This is a boxed Boolean that starts at false. Passing null to setIsCheckButton makes
	 * getIsCheckButton return null, so a caller that unboxes it to a boolean must allow for that.
	 */
	private Boolean isCheckButton=false;

	public Boolean getIsCheckButton() {
		return isCheckButton;
	}

	public void setIsCheckButton(Boolean isCheckButton) {
		this.isCheckButton = isCheckButton;
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(isCheckButton);
	}

	/**
	 * The name-based property that tools derive from getPFactoryNo/setPFactoryNo is not spelled
	 * like the field pFactoryNo. Check any name-keyed mapping before renaming either one. The same
	 * applies to getPGrooveNo.
	 */
	public String getPFactoryNo() {
		return pFactoryNo;
	}

	public void setPFactoryNo(String pFactoryNo) {
		this.pFactoryNo = pFactoryNo;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSpaceControllerSystemServer() {
		return spaceControllerSystemServer;
	}

	public void setSpaceControllerSystemServer(
			String spaceControllerSystemServer) {
		this.spaceControllerSystemServer = spaceControllerSystemServer;
	}

	public String getFactoryNo() {
		return factoryNo;
	}

	public void setFactoryNo(String factoryNo) {
		this.factoryNo = factoryNo;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	/**
	 * @return The cost
	 */
	public String getCost() {
		return cost;
	}

	/**
	 * @param cost
	 *            The cost
	 */
	public void setCost(String cost) {
		this.cost = cost;
	}

	/**
	 * @return The grooveNo
	 */
	public String getGrooveNo() {
		return grooveNo;
	}

	/**
	 * @param grooveNo
	 *            The grooveNo
	 */
	public void setGrooveNo(String grooveNo) {
		this.grooveNo = grooveNo;
	}

	/**
	 * @return The groupNo
	 */
	public String getGroupNo() {
		return groupNo;
	}

	/**
	 * @param groupNo
	 *            The groupNo
	 */
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	/**
	 * @return The imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * @param imgUrl
	 *            The imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * @return The receivableCost
	 */
	public String getReceivableCost() {
		return receivableCost;
	}

	/**
	 * @param receivableCost
	 *            The receivableCost
	 */
	public void setReceivableCost(String receivableCost) {
		this.receivableCost = receivableCost;
	}

	/**
	 * @return The pGrooveNo
	 */
	public String getPGrooveNo() {
		return pGrooveNo;
	}

	/**
	 * @param pGrooveNo
	 *            The pGrooveNo
	 */
	public void setPGrooveNo(String pGrooveNo) {
		this.pGrooveNo = pGrooveNo;
	}

	/**
	 * @return The reachTime
	 */
	public String getReachTime() {
		return reachTime;
	}

	/**
	 * @param reachTime
	 *            The reachTime
	 */
	public void setReachTime(String reachTime) {
		this.reachTime = reachTime;
	}

	/**
	 * @return The siteNameNo
	 */
	public String getSiteNameNo() {
		return siteNameNo;
	}

	/**
	 * @param siteNameNo
	 *            The siteNameNo
	 */
	public void setSiteNameNo(String siteNameNo) {
		this.siteNameNo = siteNameNo;
	}

	/**
	 * @return The site_code
	 */
	public String getSiteCode() {
		// The field is site_code, but the accessors expose it as the property siteCode.
		return site_code;
	}

	/**
	 * @param site_code
	 *            The site_code
	 */
	public void setSiteCode(String site_code) {
		this.site_code = site_code;
	}

	/**
	 * @return The parkTime
	 */
	public String getParkTime() {
		return parkTime;
	}

	/**
	 * @param parkTime
	 *            The parkTime
	 */
	public void setParkTime(String parkTime) {
		this.parkTime = parkTime;
	}

	/**
	 * @return The leaveTime
	 */
	public String getLeaveTime() {
		return leaveTime;
	}

	/**
	 * @param leaveTime
	 *            The leaveTime
	 */
	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	/**
	 * @return The merchantId
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * @param merchantId
	 *            The merchantId
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * @return The orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId
	 *            The orderId
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return The reservedMinute
	 */
	public String getReservedMinute() {
		return reservedMinute;
	}

	/**
	 * @param reservedMinute
	 *            The reservedMinute
	 */
	public void setReservedMinute(String reservedMinute) {
		this.reservedMinute = reservedMinute;
	}

	/**
	 * @return The CurrentTime
	 */
	public String getCurrentTime() {
		return currentTime;
	}

	/**
	 * @param currentTime
	 *            The CurrentTime
	 */
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

}
