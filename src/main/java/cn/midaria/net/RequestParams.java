/*
 * Holds the common request fields with fixed defaults, plus a map of per-call parameters that is
 * created only when first needed. Callers set the token and add parameters before the object is
 * used for a request.
 */
package cn.midaria.net;

import android.content.Context;

import cn.midaria.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
	/**
	 * Filled with the current date-time text when the object is created, so each instance carries
	 * its own creation time unless setDeviceId replaces it.
	 */
	private String deviceId = DateUtil.getCurrentDateTime();
	private String appVersion = "3.1.3";
	private String platform = "android";
	private String signType = "md5";
	private String format = "json";
	private String businessType = "car";
	private String token;
	/**
	 * Stays null until addParam or setParams runs, so getParams on a fresh object returns null
	 * rather than an empty map.
	 */
	private Map<String, String> params;

	public RequestParams(Context context) {
	}

	public void addParam(String key, String value) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// HashMap.put replaces an earlier value under the same key, so adding "page" twice keeps
		// only the second value.
		params.put(key, value);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

}
