/*
 * Result callbacks for plugin screens; InputPayPasswd calls onCompelete and onCancel.
 */
package com.teltalio.payplugin.ui;

/**
 * 插件界面的结果监听
 */
public interface BaseViewListener {

	public void onError(Object o);

	public void onCompelete(Object o);

	public void onCancel(Object o);
}
