/*
 * Converts processing steps between their stored JSON array form and a list of objects. Each step
 * keeps only its ActionType, and toJson writes it back in the shape onParse reads.
 * Process.toString joins the toJson results into that array.
 */
package com.teltalio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品处理流程中的一步, 流程以 JSON 数组保存: [{"ActionType":"SEND"}, ...]
 */
public class ProcessAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionType;

	private ProcessAction(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * One of Define.ACTION_TYPE.
	 */
	public String getActionType() {
		return actionType;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ActionType", actionType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Empty, null or unreadable text gives an empty list; entries without a type are skipped.
	 */
	public static List<ProcessAction> onParse(String process) {
		List<ProcessAction> pas = new ArrayList<ProcessAction>();
		if (process == null || process.length() == 0) {
			return pas;
		}
		try {
			JSONArray array = new JSONArray(process);
			for (int i = 0; i < array.length(); i++) {
				// Elements that are not objects, such as numbers or strings, are skipped rather
				// than failing the parse.
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				// optString turns a missing key into an empty string, so e.g.
				// [{"ActionType":"SEND"},{}] gives one step.
				String type = json.optString("ActionType");
				if (type.length() > 0) {
					pas.add(new ProcessAction(type));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pas;
	}
}
