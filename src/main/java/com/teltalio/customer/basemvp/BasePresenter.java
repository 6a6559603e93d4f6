package com.teltalio.customer.basemvp;

import com.teltalio.bean.BeanListener;

/**
 * Holds the model and view a BaseMvpActivity binds, and hears the model's request callbacks.
 * After destroy both are null, so late callbacks find no view.
 */
public abstract class BasePresenter<M extends Model, V extends View> implements Presenter<M, V>, BeanListener {
	protected M model;
	protected V view;

	@Override
	public void registerModel(M model) {
		this.model = model;
	}

	@Override
	public void registerView(V view) {
		this.view = view;
	}

	@Override
	public V getView() {
		return view;
	}

	public M getModel() {
		return model;
	}

	@Override
	public void destroy() {
		onViewDestroy();
		view = null;
		model = null;
	}

	protected abstract void onViewDestroy();

	@Override
	public void onStart(String TAG) {
	}

	@Override
	public void onError(String TAG, String ErrorCode, String ErrorInfo) {
	}

	@Override
	public void onCompelete(String TAG, Object result) {
	}
}
