/*
 * Carries a price breakdown from the server: PriceResponse wraps one PriceDetail, and PriceDetail
 * holds every amount, distance and time as a string exactly as received. Nothing here parses,
 * converts or sums the values. getDescribe is the only accessor that changes what it returns,
 * turning null or empty into "". The other getters can return null for a field the response did
 * not fill.
 */
package cn.midaria.model.response;

import android.text.TextUtils;

import cn.midaria.model.BaseResponse;

import java.util.ArrayList;

public class PriceResponse extends BaseResponse {

	/**
	 * The payload is stored under the name data while its accessors say Detail, so anything that
	 * maps fields by name sees "data", not "detail".
	 */
	private PriceDetail data;

	public PriceDetail getDetail() {
		return data;
	}

	public void setDetail(PriceDetail data) {
		this.data = data;
	}

	/**
	 * Static nested, so it can be built without an enclosing PriceResponse instance.
	 */
	public static class PriceDetail {

		private String startingPrice;
		private String kmsCost;
		private String timeCost;
		private String cityDiscountCost;
		/**
		 * 城市级别折算
		 */
		private String cityDiscountDes;
		/**
		 * The getter and setter pass the list reference itself, so a caller that changes the
		 * returned list changes this object's list too.
		 */
		private ArrayList<String> discountDesList;
		private String calType;
		private String otherCost;
		private String insuranceCost;
		private String festivalCost;
		/**
		 * Kept as text; nothing in this class checks that it equals the sum of the separate cost
		 * fields.
		 */
		private String totalCost;
		/**
		 * 违章处理费
		 */
		private String penaltyCost;
		/**
		 * 保养费
		 */
		private String maintenanceCost;
		private String typeDes;
		private String runKm;
		private String runTime;
		private String describe;
		/**
		 * Only in a cost estimate: its help page, and the distance (km) and minutes it was made for.
		 */
		private String priceUrl;
		/**
		 * Like priceUrl, km and duration have getters but no setters, so in this class they are
		 * filled only by writing the fields directly.
		 */
		private String km;
		private String duration;

		public String getPriceUrl() {
			return priceUrl;
		}

		public String getKm() {
			return km;
		}

		public String getDuration() {
			return duration;
		}

		public String getRunKm() {
			return runKm;
		}

		public void setRunKm(String runKm) {
			this.runKm = runKm;
		}

		public String getTypeDes() {
			return typeDes;
		}

		public void setTypeDes(String typeDes) {
			this.typeDes = typeDes;
		}

		public String getRunTime() {
			return runTime;
		}

		public void setRunTime(String runTime) {
			this.runTime = runTime;
		}

		public String getCityDiscountCost() {
			return cityDiscountCost;
		}

		public void setCityDiscountCost(String cityDiscountCost) {
			this.cityDiscountCost = cityDiscountCost;
		}

		public String getKmsCost() {
			return kmsCost;
		}
		
		public void setKmsCost(String kmsCost) {
			this.kmsCost = kmsCost;
		}
		
		public String getTimeCost() {
			return timeCost;
		}
		
		public void setTimeCost(String timeCost) {
			this.timeCost = timeCost;
		}
		
		public String getTotalCost() {
			return totalCost;
		}
		
		public void setTotalCost(String totalCost) {
			this.totalCost = totalCost;
		}

		public String getInsuranceCost() {
			return insuranceCost;
		}

		public void setInsuranceCost(String insuranceCost) {
			this.insuranceCost = insuranceCost;
		}

		public String getFestivalCost() {
			return festivalCost;
		}

		public void setFestivalCost(String festivalCost) {
			this.festivalCost = festivalCost;
		}

		public String getStartingPrice() {
			return startingPrice;
		}

		public void setStartingPrice(String startingPrice) {
			this.startingPrice = startingPrice;
		}

		public String getOtherCost() {
			return otherCost;
		}

		public void setOtherCost(String otherCost) {
			this.otherCost = otherCost;
		}

		public String getMaintenanceCost() {
			return maintenanceCost;
		}

		public void setMaintenanceCost(String maintenanceCost) {
			this.maintenanceCost = maintenanceCost;
		}

		public String getPenaltyCost() {
			return penaltyCost;
		}

		public void setPenaltyCost(String penaltyCost) {
			this.penaltyCost = penaltyCost;
		}

		public String getCityDiscountDes() {
			return cityDiscountDes;
		}

		public void setCityDiscountDes(String cityDiscountDes) {
			this.cityDiscountDes = cityDiscountDes;
		}

		public ArrayList<String> getDiscountDesList() {
			return discountDesList;
		}

		public void setDiscountDesList(ArrayList<String> discountDesList) {
			this.discountDesList = discountDesList;
		}

		public String getCalType() {
			return calType;
		}

		public void setCalType(String calType) {
			this.calType = calType;
		}

		/**
		 * Maps null or empty to "", so callers can show or concatenate the result without a null
		 * check; a null describe yields "" and "abc" stays "abc".
		 */
		public String getDescribe() {
			return TextUtils.isEmpty(describe) ? "" : describe;
		}

		public void setDescribe(String describe) {
			this.describe = describe;
		}

	}

}
