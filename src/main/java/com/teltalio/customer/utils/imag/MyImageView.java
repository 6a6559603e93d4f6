package com.teltalio.customer.utils.imag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Head image view of the account lists; the screens set the rounded bitmap themselves.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
