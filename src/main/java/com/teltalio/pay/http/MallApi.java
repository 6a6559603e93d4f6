/*
 * Caches one instance for the last address requested; getInstance replaces it whenever the url
 * differs, comparing via String.valueOf so a null url matches the text "null".
 */
package com.teltalio.pay.http;

import android.content.Context;

/**
 * 商城平台接口, 一个地址一个实例
 */
public class MallApi {

	private static MallApi instance;

	private Context mContext;

	private String url;

	private MallApi(Context context, String url) {
		this.mContext = context.getApplicationContext();
		this.url = String.valueOf(url);
	}

	public static synchronized MallApi getInstance(Context context, String url) {
		if (instance == null || !String.valueOf(url).equals(instance.url)) {
			instance = new MallApi(context, url);
		}
		return instance;
	}
}
