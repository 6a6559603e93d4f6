/*
 * Reads a province's ID and Name from a platform JSON object; null JSON leaves both null, while a
 * missing key reads as an empty string.
 */
package com.teltalio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 省份
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;

	private String Name;

	public Province(JSONObject json) {
		if (json != null) {
			ID = json.optString("ID");
			Name = json.optString("Name");
		}
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}
}
