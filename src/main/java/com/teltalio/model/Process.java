package com.teltalio.model;

import java.util.List;

import org.json.JSONArray;

/**
 * 正在执行的流程
 */
public class Process {

	public List<ProcessAction> pas;

	/**
	 * The actions as the JSON array they are stored in.
	 */
	@Override
	public String toString() {
		JSONArray array = new JSONArray();
		if (pas != null) {
			for (ProcessAction pa : pas) {
				array.put(pa.toJson());
			}
		}
		return array.toString();
	}
}
