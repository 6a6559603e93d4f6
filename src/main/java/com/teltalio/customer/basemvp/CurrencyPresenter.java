/*
 * Presenter that registers itself as the model's listener and starts a tagged request. It passes
 * start, error and result callbacks on to the attached CurrencyView whenever one is attached.
 */
package com.teltalio.customer.basemvp;

public class CurrencyPresenter extends BasePresenter<MVPModel, CurrencyView> {
	public String phone;
	public String money;
	String TAG;
	
	
	public void getData(String TAG) {
		if (model!=null) {
			model.setRequestListener(this);
			this.TAG = TAG;
			model.getData(TAG);
		}
	}
	
	@Override
	public void onStart(String TAG) {
		super.onStart(TAG);
		if (getView()!=null) {
			// Uses the tag saved by getData, not the one passed to onStart.
			getView().showProgress(this.TAG);
		}
	}
	
	@Override
	public void onError(String TAG, String ErrorCode, String ErrorInfo) {
		super.onError(TAG, ErrorCode, ErrorInfo);
		if (getView()!=null) {
			getView().showViewToast(TAG,ErrorInfo);
		}
	}
	
	@Override
	public void onCompelete(String TAG, Object result) {
		super.onCompelete(TAG, result);
		if (getView()!=null) {
			getView().setData(TAG, result);
		}
	}

	@Override
	protected void onViewDestroy() {
		
	}
	
	



}
