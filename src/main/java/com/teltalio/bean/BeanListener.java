/*
 * Callbacks for one request, keyed by its tag: start, error with code and message, completion with
 * a result.
 */
package com.teltalio.bean;

/**
 * 请求结果监听, tag 为请求的标识; 回调都在主线程
 */
public interface BeanListener {

	public void onStart(String tag);

	public void onError(String tag, String errorCode, String errorMsg);

	public void onCompelete(String tag, Object result);
}
