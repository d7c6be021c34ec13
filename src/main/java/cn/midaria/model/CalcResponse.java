/*
 * Response for a trip calculation. It carries calInfo as a TripRecord and data as an OrderDetail2,
 * plus two flags.
 */
package cn.midaria.model;

public class CalcResponse extends BaseResponse {
	private TripRecord calInfo;
	private OrderDetail2 data;
	/**
	 * isIcCalCar starts false and isNewVersion starts true. Both keep those values until a setter
	 * changes them.
	 */
	private boolean isIcCalCar = false;
	private boolean isNewVersion = true;

	public OrderDetail2 getData() {
		return data;
	}

	public void setData(OrderDetail2 data) {
		this.data = data;
	}

	public boolean getIsIcCalCar() {
		return isIcCalCar;
	}

	public void setIsIcCalCar(boolean isIcCalCar) {
		this.isIcCalCar = isIcCalCar;
	}

	public TripRecord getCalInfo() {
		return calInfo;
	}

	public void setCalInfo(TripRecord calInfo) {
		this.calInfo = calInfo;
	}

	public boolean getIsNewVersion() {
		return isNewVersion;
	}

	public void setIsNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}
}
