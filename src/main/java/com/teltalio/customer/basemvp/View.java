/*
 * Minimal view contract: show progress and show a toast, each keyed by tag.
 */
package com.teltalio.customer.basemvp;

public interface View {
	
	void showProgress(String TAG);
	
	void showViewToast(String TAG, String string);
	

}
