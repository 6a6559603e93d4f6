/*
 * Builds a loading dialog from the loading_dialog layout with the given message in its tip view.
 * The show and close helpers act only when the call would change the dialog's visibility, so
 * repeated calls or a null dialog do nothing.
 */
package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.R;

/**
 * Loading dialog: the animated LoadingView above the given message.
 */
public class WeiboDialogUtils {

	/**
	 * The dialog is returned hidden; pass it to shouwDialog to show it and to closeDialog to hide
	 * it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tip = (TextView) view.findViewById(R.id.loading_dialog_tip);
		tip.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.custom_dialog_style);
		// Back closes it; touches outside do not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	public static void shouwDialog(Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
