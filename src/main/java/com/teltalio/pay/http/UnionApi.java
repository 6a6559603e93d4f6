/*
 * getCustomerOfficialAccounts posts customerID through PayInterface.post and copies the reply into
 * a model Response, where flag 1 becomes SUCCESS and anything else FAIL.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.model.response.Response;

/**
 * 联盟平台接口, 请求 <url>/<接口名>
 */
public class UnionApi {

	private Context mContext;

	private String url;

	public UnionApi(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	/**
	 * 商户的微信公众号信息, data 中 APPID 与 APPKEY
	 */
	public Response getCustomerOfficialAccounts(String customerID) throws PayException {
		return Response.from(PayInterface.post(url + "/getCustomerOfficialAccounts", "customerID", customerID), new Response());
	}
}
