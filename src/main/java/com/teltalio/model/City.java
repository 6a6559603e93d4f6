/*
 * Reads a city's ID and Name from JSON; a null object leaves both null, while missing keys give
 * empty strings.
 */
package com.teltalio.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 城市
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;

	private String Name;

	public City(JSONObject json) {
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
