/*
 * Holds the content, button names and listener until onCreate, which sets the commom_dialog
 * layout, blocks outside touches and applies them in initView. Both buttons go to onClick, which
 * turns the pressed view's id into a boolean for OnCloseListener.
 */
package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.R;

/**
 * Yes/no prompt: the right button reports confirm true, the left one false. The listener closes
 * the dialog itself.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView contentTxt;
	private TextView submitTxt;
	private TextView cancelTxt;
	private String content;
	private String positiveName;
	private String negativeName;
	private OnCloseListener listener;

	public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.mContext = context;
		this.content = content;
		this.listener = listener;
	}

	/**
	 * Call before show; the default text is 确定.
	 */
	public CommomDialog setPositiveButton(String name) {
		this.positiveName = name;
		return this;
	}

	/**
	 * Call before show; the default text is 取消.
	 */
	public CommomDialog setNegativeButton(String name) {
		this.negativeName = name;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commom_dialog);
		// Only the buttons close it; a touch outside does not.
		setCanceledOnTouchOutside(false);
		initView();
	}

	private void initView() {
		contentTxt = (TextView) findViewById(R.id.commom_dialog_content);
		submitTxt = (TextView) findViewById(R.id.commom_dialog_submit);
		cancelTxt = (TextView) findViewById(R.id.commom_dialog_cancel);
		submitTxt.setOnClickListener(this);
		cancelTxt.setOnClickListener(this);
		contentTxt.setText(content);
		// A null name keeps the text the layout already shows.
		if (positiveName != null) {
			submitTxt.setText(positiveName);
		}
		if (negativeName != null) {
			cancelTxt.setText(negativeName);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click that is not the submit button, in practice cancel, counts as false.
		boolean confirm = v.getId() == R.id.commom_dialog_submit;
		if (listener != null) {
			listener.onClick(this, confirm);
		} else {
			dismiss();
		}
	}

	/**
	 * Receives the dialog so the listener can dismiss it after acting on confirm.
	 */
	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
