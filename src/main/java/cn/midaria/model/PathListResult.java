/*
 * Response carrying a showPath string and two FileUrlInfo lists, getList and returnList.
 */
package cn.midaria.model;

import java.util.List;

public class PathListResult extends BaseResponse{
	
	private String showPath;
	/**
	 * Because the field is named getList, its accessors are getGetList and setGetList.
	 */
	private List<FileUrlInfo> getList;
	private List<FileUrlInfo> returnList;
	
	public String getShowPath() {
		return showPath;
	}
	public void setShowPath(String showPath) {
		this.showPath = showPath;
	}
	public List<FileUrlInfo> getGetList() {
		return getList;
	}
	public void setGetList(List<FileUrlInfo> getList) {
		this.getList = getList;
	}
	public List<FileUrlInfo> getReturnList() {
		return returnList;
	}
	public void setReturnList(List<FileUrlInfo> returnList) {
		this.returnList = returnList;
	}
	

}
