/*
 * Response wrapper whose order detail travels in the field named map.
 */
package cn.midaria.model;

public class ChargeOrderResponse extends BaseResponse{
	private ChargeOrderDetail map;

	public ChargeOrderDetail getMap() {
		return map;
	}

	public void setMap(ChargeOrderDetail map) {
		this.map = map;
	}
	
	
	
}
