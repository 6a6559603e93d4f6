/*
 * A themed Dialog built from the custom_progress_dialog layout. createDialog is the factory that
 * sets the content view, and setMessage changes the text afterwards.
 */
package com.teltalio.customer.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.teltalio.customer.R;

/**
 * Progress spinner with one line of text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.custom_dialog_style);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String msg) {
		// The view is looked up on each call; if the layout has no such view, the text is ignored.
		TextView message = (TextView) findViewById(R.id.progress_dialog_message);
		if (message != null) {
			message.setText(msg);
		}
		return this;
	}
}
