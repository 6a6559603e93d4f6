package com.teltalio.pay.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台应答: {"flag":..,"errorCode":"..","errorMsg":"..","data":..}
 * data 按原样保存(JSONObject, JSONArray 或字符串), 没有时为 null
 */
public class Response {

	public int flag;

	public String errorCode;

	public String errorMsg;

	public Object data;

	/**
	 * A reply without "flag" gets -1, which no caller reads as success.
	 */
	public static Response parse(String text) throws PayException {
		try {
			JSONObject json = new JSONObject(text);
			Response res = new Response();
			res.flag = json.optInt("flag", -1);
			res.errorCode = json.optString("errorCode");
			res.errorMsg = json.optString("errorMsg");
			Object data = json.opt("data");
			res.data = JSONObject.NULL.equals(data) ? null : data;
			return res;
		} catch (JSONException e) {
			throw new PayException("返回数据格式错误");
		}
	}
}
