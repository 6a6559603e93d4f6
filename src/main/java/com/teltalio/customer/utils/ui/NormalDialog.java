/*
 * Builder collects a title, a message and two optional button texts with their listeners. create
 * then inflates normal_dialog into a new themed NormalDialog and wires each button through
 * setButton. A click hands the dialog and DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE to
 * the caller's listener, which then decides whether to dismiss.
 */
package com.teltalio.customer.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.R;

/**
 * Prompt with a title, a message and up to two buttons, made by its Builder.
 */
public class NormalDialog extends Dialog {

	public NormalDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * A button without text is hidden. A button without listener only closes the dialog.
		 */
		public NormalDialog create() {
			// Each create call makes a fresh dialog, so one Builder can produce several with the
			// same contents.
			final NormalDialog dialog = new NormalDialog(context, R.style.custom_dialog_style);
			// Inflated without a parent; setContentView below attaches it to the dialog.
			View layout = LayoutInflater.from(context).inflate(R.layout.normal_dialog, null);
			((TextView) layout.findViewById(R.id.normal_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.normal_dialog_message)).setText(message);
			setButton(dialog, (TextView) layout.findViewById(R.id.normal_dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.normal_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final NormalDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button; an empty string still shows it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener the dialog stays open unless the listener dismisses it;
					// which tells the listener which button was pressed.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
