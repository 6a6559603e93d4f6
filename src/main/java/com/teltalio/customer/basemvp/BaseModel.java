/*
 * Base for request models: it keeps the Context and the BeanListener that results are reported to,
 * and returns null from getData until a subclass overrides it. It also gives subclasses PayManager
 * or MallApi instances aimed at the main or mall URL held in BaseApplication.
 */
package com.teltalio.customer.basemvp;

import android.content.Context;

import com.teltalio.bean.BeanListener;
import com.teltalio.customer.BaseApplication;
import com.teltalio.pay.http.MallApi;
import com.teltalio.payplugin.PayManager;

public class BaseModel implements MVPModel{
	public Context context;
	
	public BeanListener listener;

	public BaseModel(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Object getData(String TAG) {
		return null;
	}

	@Override
	public void setRequestListener(BeanListener beanListener) {
		this.listener=beanListener;
		
	}
	
	
	
	
	/**
	 * Same steps as getApi: the URL is passed to getInstance and then set again on the returned
	 * object.
	 */
	protected PayManager getNewApi() {
		PayManager api = PayManager.getInstance(BaseApplication.baseUrl);
		api.setUrl(BaseApplication.baseUrl);
		return api;
	}
	
	protected PayManager getApi() {
		PayManager api = PayManager.getInstance(BaseApplication.baseUrl);
		api.setUrl(BaseApplication.baseUrl);
		return api;
	}
	
	protected PayManager getApiForMall() {
		PayManager api = PayManager.getInstance(BaseApplication.mallBaseUrl);
		api.setUrl(BaseApplication.mallBaseUrl);
		return api;
	}
	
	protected MallApi getMallApi() {
		return MallApi.getInstance(context,BaseApplication.mallBaseUrl);
	}
}
