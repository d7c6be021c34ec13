/*
 * Holds one page of device records: currentPage and pageCount locate the page, and list holds its
 * DeviceInfo rows. The page numbers are primitive ints, so they read 0 until set. Nothing here
 * checks currentPage against pageCount, or the list size against either.
 */
package cn.midaria.model;

import java.io.Serializable;
import java.util.List;

public class PageResult extends BaseResponse {

	/**
	 * Reads 0 until set. This class does not fix whether pages count from 0 or from 1.
	 */
	private int currentPage; // 当前页
	/**
	 * Null until setList is called. getList returns the stored list itself, not a copy.
	 */
	private List<PageResult.DeviceInfo> list; // 查询信息
	private int pageCount; // 总页数

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<PageResult.DeviceInfo> getList() {
		return list;
	}

	/**
	 * Stores the reference as given, without copying it.
	 */
	public void setList(List<PageResult.DeviceInfo> list) {
		this.list = list;
	}

	/**
	 * 设备基本信息
	 */
	public static class DeviceInfo implements Serializable {
		/**
		 * Every DeviceInfo field is a string, including power and voltage, so numeric use needs
		 * parsing. All fields stay null until their setters run.
		 */
		private String position;
		/**
		 * imgUrl and fastdfsUrl are separate strings, and nothing in this class builds one from
		 * the other.
		 */
		private String imgUrl;
		private String fastdfsUrl;
		// 设备编号
		private String deviceNo;
		// 备注
		private String memo;
		// 状态
		private String status;
		// 出场编号
		private String factoryNo;
		// 设备电量
		private String devicePower;
		// 设备种类
		private String deviceKind;
		// 车位号
		private String grooveNo;

		/**
		 * 固定电压
		 */
		private String fixedVoltage;

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getFastdfsUrl() {
			return fastdfsUrl;
		}

		public void setFastdfsUrl(String fastdfsUrl) {
			this.fastdfsUrl = fastdfsUrl;
		}

		public String getDeviceNo() {
			return deviceNo;
		}

		public void setDeviceNo(String deviceNo) {
			this.deviceNo = deviceNo;
		}

		public String getMemo() {
			return memo;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getFactoryNo() {
			return factoryNo;
		}

		public void setFactoryNo(String factoryNo) {
			this.factoryNo = factoryNo;
		}

		public String getDevicePower() {
			return devicePower;
		}

		public void setDevicePower(String devicePower) {
			this.devicePower = devicePower;
		}

		public String getDeviceKind() {
			return deviceKind;
		}

		public void setDeviceKind(String deviceKind) {
			this.deviceKind = deviceKind;
		}

		public String getGrooveNo() {
			return grooveNo;
		}

		public void setGrooveNo(String grooveNo) {
			this.grooveNo = grooveNo;
		}

		/**
		 * Fixed voltage is returned as raw text, in the same form as devicePower.
		 */
		public String getFixedVoltage() {
			return fixedVoltage;
		}

		public void setFixedVoltage(String fixedVoltage) {
			this.fixedVoltage = fixedVoltage;
		}
	}

}
