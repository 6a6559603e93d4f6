/*
 * Value object for one getPlugins entry; unlike Province, the constructor needs a non-null object,
 * and any missing key becomes an empty string.
 */
package com.teltalio.plugin;

import org.json.JSONObject;

/**
 * 插件（驱动）信息：名称、所属的 key（插件组或设备型号）、版本和下载地址
 */
public class Plugin {

	private String name;

	private String key;

	private String version;

	private String url;

	public Plugin(JSONObject json) {
		name = json.optString("name");
		key = json.optString("key");
		version = json.optString("version");
		url = json.optString("url");
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
