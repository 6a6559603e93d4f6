package com.teltalio.model.response;

/**
 * 业务应答: flag 为 SUCCESS 或 FAIL, data 为平台返回的数据
 */
public class Response {

	public enum FLAG {
		SUCCESS, FAIL
	}

	public FLAG flag;

	public String errorCode;

	public String errorMessage;

	public Object data;

	/** 产品配置的版本 */
	public String productVersion;

	/**
	 * Fills target from a platform reply; flag 1 is SUCCESS, any other value FAIL.
	 */
	public static <T extends Response> T from(com.teltalio.pay.http.Response res, T target) {
		target.flag = res.flag == 1 ? FLAG.SUCCESS : FLAG.FAIL;
		target.errorCode = res.errorCode;
		target.errorMessage = res.errorMsg;
		target.data = res.data;
		return target;
	}
}
