/*
 * Turns taps on a keypad into a six-digit password: the constructor inflates the layout and wires
 * click handling, and onClick appends, deletes or cancels while mirroring each typed digit as a
 * dot in the matching slot. Completing the sixth digit hands the string to onCompelete and resets,
 * so the keypad can take a new entry.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseViewListener;

/**
 * 六位支付密码键盘. 数字键是 keyboard 中带 tag(数字)的视图, pay_del 删除一位,
 * 输满六位即回调 onCompelete(密码), cancel 回调 onCancel.
 */
public class InputPayPasswd implements View.OnClickListener {

	private static final int LENGTH = 6;

	private View contentView;

	private TextView[] tvPasswd;

	private StringBuilder passwd = new StringBuilder();

	private BaseViewListener listener;

	public InputPayPasswd(Context context, String customerID, BaseViewListener listener) {
		this.listener = listener;
		contentView = LayoutInflater.from(context).inflate(R.layout.plugin_inputpaypasswd, null);
		((TextView) contentView.findViewById(R.id.inputpasswd_content)).setText("商户号: " + customerID);
		tvPasswd = new TextView[] { (TextView) contentView.findViewById(R.id.tvOne),
				(TextView) contentView.findViewById(R.id.tvTwo), (TextView) contentView.findViewById(R.id.tvThree),
				(TextView) contentView.findViewById(R.id.tvFour), (TextView) contentView.findViewById(R.id.tvFive),
				(TextView) contentView.findViewById(R.id.tvSix) };
		setKeys(contentView.findViewById(R.id.keyboard));
		contentView.findViewById(R.id.pay_del).setOnClickListener(this);
		contentView.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Depth-first: a tagged view becomes a key and its children are not searched; untagged groups
	 * are descended.
	 */
	private void setKeys(View v) {
		if (v.getTag() != null) {
			v.setOnClickListener(this);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				setKeys(group.getChildAt(i));
			}
		}
	}

	public View getContentView() {
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// After onDestory the listener is null and every click is ignored.
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.cancel) {
			clear();
			listener.onCancel(null);
		} else if (v.getId() == R.id.pay_del) {
			if (passwd.length() > 0) {
				passwd.deleteCharAt(passwd.length() - 1);
				// After deleting, the length equals the index of the slot just emptied, e.g. three
				// digits, delete, then tvPasswd[2] is cleared.
				tvPasswd[passwd.length()].setText("");
			}
		} else if (passwd.length() < LENGTH) {
			passwd.append(v.getTag().toString());
			tvPasswd[passwd.length() - 1].setText("●");
			if (passwd.length() == LENGTH) {
				// Copied before clear, which empties the builder, and cleared before the callback
				// so the keypad is blank if reused.
				String result = passwd.toString();
				clear();
				listener.onCompelete(result);
			}
		}
	}

	private void clear() {
		passwd.setLength(0);
		for (TextView tv : tvPasswd) {
			tv.setText("");
		}
	}

	/**
	 * 界面关闭时调用, 之后不再回调
	 */
	public void onDestory() {
		clear();
		listener = null;
	}
}
