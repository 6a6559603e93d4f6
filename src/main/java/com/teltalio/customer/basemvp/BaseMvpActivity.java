package com.teltalio.customer.basemvp;

import android.os.Bundle;

import com.teltalio.customer.customer.WeijinBaseActivity;

/**
 * Builds model, view and presenter in onCreate and binds them; the presenter is destroyed with
 * the screen.
 */
public abstract class BaseMvpActivity<M extends Model, V extends View, P extends BasePresenter<M, V>>
		extends WeijinBaseActivity implements BaseMvp<M, V, P> {
	protected P presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter();
		presenter.registerModel(createModel());
		presenter.registerView(createView());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.destroy();
		}
	}
}
