/*
 * Thrown by request and parse; async passes its getMessage straight to a listener's onError.
 */
package com.teltalio.pay.http;

/**
 * 请求平台失败(网络错误或返回数据无法解析), message 为可直接提示给用户的文字
 */
public class PayException extends Exception {

	private static final long serialVersionUID = 1L;

	public PayException(String message) {
		super(message);
	}
}
