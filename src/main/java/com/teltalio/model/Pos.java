/*
 * Builds a device from JSON through two factories that differ in what they treat as no device.
 */
package com.teltalio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 终端设备: 序列号与类型(类型 5 的设备无需读卡器即可注册)
 */
public class Pos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String POSSerial;

	private String PosType;

	private Pos(JSONObject json) {
		POSSerial = json.optString("POSSerial");
		PosType = json.optString("PosType");
	}

	/**
	 * 激活码校验应答中的设备, json 为 null 时返回 null
	 */
	public static Pos parse(JSONObject json) {
		return json == null ? null : new Pos(json);
	}

	/**
	 * 登录信息中的设备, 商户没有绑定设备(无 POSSerial)时返回 null
	 */
	public static Pos parseForLogin(JSONObject json) {
		// A missing or empty POSSerial counts as unbound, since optString gives an empty string
		// for an absent key; parse keeps such entries.
		if (json == null || json.optString("POSSerial").length() == 0) {
			return null;
		}
		return new Pos(json);
	}

	public String getPosSerial() {
		return POSSerial;
	}

	public String getPosType() {
		return PosType;
	}
}
