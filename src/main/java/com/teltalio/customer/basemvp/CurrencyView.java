/*
 * View that also accepts a tagged result object from its presenter.
 */
package com.teltalio.customer.basemvp;

public interface CurrencyView extends View {
	public void setData(String TAG, Object data);

}
