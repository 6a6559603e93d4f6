package com.teltalio.customer;

import android.os.Bundle;

import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.permission.BaseRequestPermissionActivity;

/**
 * Screen of a flow: it is kept by ProcessController while it lives, so exitProcess closes it.
 */
public class ProcessBaseActivity extends BaseRequestPermissionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProcessController.addCache(this);
	}

	@Override
	protected void onDestroy() {
		ProcessController.removeCache(this);
		super.onDestroy();
	}
}
