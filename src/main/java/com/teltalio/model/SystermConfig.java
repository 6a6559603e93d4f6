/*
 * Each address is copied from the matching JSON key; a missing key yields an empty string, and a
 * null object leaves all three getters returning null.
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * 系统配置, 登录时由平台下发(登录应答 data 中的 "SystemConfig")
 */
public class SystermConfig {

	/** 安卓版下载地址 */
	private String Url;

	/** 苹果版下载地址 */
	private String IosUrl;

	/** 付款码地址 */
	private String OPCURL;

	public SystermConfig(JSONObject json) {
		if (json != null) {
			Url = json.optString("Url");
			IosUrl = json.optString("IosUrl");
			OPCURL = json.optString("OPCURL");
		}
	}

	public String getUrl() {
		return Url;
	}

	public String getIosUrl() {
		return IosUrl;
	}

	public String getOPCURL() {
		return OPCURL;
	}
}
