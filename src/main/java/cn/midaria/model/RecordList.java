/*
 * Wraps a list of ParkingRecord rows. The accessors are named getRecords and setRecords, while the
 * field itself is named list.
 */
package cn.midaria.model;

import java.util.List;

public class RecordList extends BaseResponse {

	private List<ParkingRecord> list; // 查询信息

	public List<ParkingRecord> getRecords() {
		return list;
	}

	public void setRecords(List<ParkingRecord> list) {
		this.list = list;
	}

}
