package com.teltalio.customer;

import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the entities read from a platform reply; keeps the reply's flag and error.
 */
public class ResponseDate {
	public int flag;
	public String errorCode;
	public String errorMsg;

	public ResponseDate() {
	}

	public ResponseDate(Response response) {
		if (response != null) {
			flag = response.flag;
			errorCode = response.errorCode;
			errorMsg = response.errorMsg;
		}
	}

	/**
	 * Reads flag, errorCode and errorMsg when the text holds them; text that is not JSON leaves
	 * them unset.
	 */
	public ResponseDate(String responseDate) {
		if (StringUtil.isEmpty(responseDate)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(responseDate);
			flag = json.optInt("flag");
			errorCode = json.optString("errorCode");
			errorMsg = json.optString("errorMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
