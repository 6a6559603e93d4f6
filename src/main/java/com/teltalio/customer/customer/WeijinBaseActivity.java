/*
 * Base activity that wires up a shared title bar and adds toast, progress-dialog, keyboard-hiding
 * and navigation helpers for subclasses. Calling setContentView inflates the layout, finds the
 * header views and routes their clicks to the doLeft and doRight hooks. The setLeft, setCenter and
 * setRight families then fill those views. Because they use the header fields without null checks,
 * call them only after setContentView with a layout that contains the matching ids. The two toast
 * helpers differ: showToast builds a new toast each time, while showMsgCenter creates one custom
 * toast and reuses it.
 */
package com.teltalio.customer.customer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.customer.BaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.utils.LayoutInflaterUtils;
import com.teltalio.customer.view.WeiboDialogUtils;

public class WeijinBaseActivity extends BaseActivity {
    protected RelativeLayout title_view, rlCenter;
    protected TextView tvLeft, tvRight, tvRight2, tvCenter, tvCenter_blow,
            tvCenter2;
    protected ImageView ivCenter, ivRight, ivLeft;
    /**
     * Animation style constants that subclasses can pass around; they are not read anywhere in
     * this class.
     */
    public static final int ANIM_SLIDE = 1;// define anim style
    public static final int ANIM_FADE = 2;
    /**
     * Holds the most recent loading dialog so cancelProgress can close it.
     */
    private Dialog mProgress;//定义全局比变量：Dialog
    /**
     * One Intent shared by every goActivityForResult call; only its target class changes there.
     */
    Intent intent;
    /**
     * Cached custom-layout toast owned by showMsgCenter; showToast declares its own local toast.
     */
    Toast toast;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int id) {
        // The helper may return null, in which case the plain resource id path below is used
        // instead.
        View view = LayoutInflaterUtils.inflate(this, id, null);
        if (view != null) {
            super.setContentView(view);
        } else {
            super.setContentView(id);
        }
        // Each lookup yields null when the layout has no such header view, which is why listeners
        // are attached only to non-null views.
        title_view = (RelativeLayout) findViewById(R.id.title_view);
        rlCenter = (RelativeLayout) findViewById(R.id.rlHeaderCenter);
        tvRight = (TextView) findViewById(R.id.tvHeaderRight);
        tvRight2 = (TextView) findViewById(R.id.tvHeaderRight2);
        tvCenter = (TextView) findViewById(R.id.tvHeaderCenter);
        tvCenter2 = (TextView) findViewById(R.id.tvHeaderCenter2);
        tvLeft = (TextView) findViewById(R.id.tvHeaderLeft);
        ivCenter = (ImageView) findViewById(R.id.ivHeaderCenter);
        tvCenter_blow = (TextView) findViewById(R.id.tvHeaderCenter_blow);
        if (tvLeft != null)
            tvLeft.setOnClickListener(headerClicklistener);
        if (ivLeft != null)
            ivLeft.setOnClickListener(headerClicklistener);
        if (tvRight != null)
            tvRight.setOnClickListener(headerClicklistener);
        if (ivRight != null)
            ivRight.setOnClickListener(headerClicklistener);
        if (tvRight2 != null)
            tvRight2.setOnClickListener(headerClicklistener);
    }

    private View.OnClickListener headerClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the left text view goes to doLeft; every other id, including both right views,
            // goes to doRight.
            int id = v.getId();
            if (id == R.id.tvHeaderLeft) {
                doLeft();
            } else if (id == R.id.tvHeaderRight2) {
                doRight();
            } else if (id == R.id.tvHeaderRight) {
                doRight();
            } else {
                doRight();
            }
        }
    };

    protected void setHeaderBackground(int color) {
        if (title_view != null)
            title_view.setBackgroundColor(color);
    }

    protected void setLeft(int resId) {
        tvLeft.setVisibility(View.VISIBLE);
        // setCompoundDrawables uses the drawable's current bounds, so the bounds are set to its
        // intrinsic minimum size first; without that the icon would have zero size.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    protected void setLeft(int resId, String text) {
        tvLeft.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvLeft.setText(text);
    }

    /**
     * Text-only variant: removes any icon and applies a fixed style of black text at 18 (scaled
     * units by default) with 26 px left padding.
     */
    protected void setLeft(String text) {
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setCompoundDrawables(null, null, null, null);
        tvLeft.setText(text);
        tvLeft.setTextColor(Color.parseColor("#000000"));
        tvLeft.setTextSize(18);
        tvLeft.setPadding(26, 0, 0, 0);

    }

    /**
     * The three center modes (image, single text, two-line block in rlCenter) hide one another, so
     * the last setCenter or setCenterBlow call decides which one shows.
     */
    protected void setCenter(int resId) {
        tvCenter.setVisibility(View.GONE);
        rlCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.VISIBLE);
        ivCenter.setImageResource(resId);
    }

    protected void setCenter(String text) {
        ivCenter.setVisibility(View.GONE);
        rlCenter.setVisibility(View.GONE);
        tvCenter.setVisibility(View.VISIBLE);
        tvCenter.setText(text);
    }

    protected void setCenterBlow(String text, String text2) {
        rlCenter.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.GONE);
        tvCenter2.setText(text);
        tvCenter_blow.setText(text2);
    }

    /**
     * Updates only the lower line and leaves whatever tvCenter2 already shows.
     */
    protected void setCenterBlow(String text2) {
        rlCenter.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.GONE);
        ivCenter.setVisibility(View.GONE);
        tvCenter_blow.setText(text2);
    }

    protected void setRight(int resId) {
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
    }

    protected void setRight(String text) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setText(text);
    }

    protected void setRight(int resId, String text) {
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
        tvRight.setText(text);

    }

    /**
     * Here resId is a color resource for the text, not a drawable, and any icon is removed.
     */
    protected void setRightText(int resId, String text) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);

        tvRight.setText(text);
        tvRight.setTextColor(this.getResources().getColor(resId));

    }

    /**
     * Changes only size and text, so an icon set by an earlier setRight call stays in place.
     */
    protected void setRightSize(int size, String text) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextSize(size);
        tvRight.setText(text);

    }

    /**
     * Works on the second right view and uses the drawable as its full background with white text;
     * it is not a compound icon.
     */
    protected void setRightBg(int resId, String text) {
        tvRight2.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resId);
        tvRight2.setBackground(drawable);
        tvRight2.setText(text);
        tvRight2.setTextColor(Color.WHITE);

    }

    /**
     * Empty hook for subclasses; it is reached from every header click that is not the left text
     * view.
     */
    protected void doRight() {
    }

    protected void doLeft() {
        finish();
    }

    protected void showToast(String msg) {
        // A null or empty message shows nothing.
        if (msg != null && msg.length() > 0) {
            Toast toast = Toast.makeText(getBaseContext(), msg,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void showProgress(String msg) {
        // The empty-string concatenation turns msg into a String before it is passed to the
        // helper.
        mProgress = WeiboDialogUtils.createLoadingDialog(this, "" + msg);
        WeiboDialogUtils.shouwDialog(mProgress);
    }

    @Override
    protected void cancelProgress() {

        // Failures while closing are swallowed. mProgress is not cleared, so a second call closes
        // the same dialog again.
        try {
            if (mProgress != null) {
                WeiboDialogUtils.closeDialog(mProgress);
            }
        } catch (Exception e) {

        }
    }

    public void goActivityForResult(Class<?> cls, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(getApplicationContext(), cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * On each finger-down it hides the soft keyboard if the focused view is an EditText and the
     * touch falls outside it, then passes the event on to normal touch dispatch.
     */
    public boolean dispatch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(this.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies strictly outside its window
     * rectangle. Example: an EditText at (10,100) with size 200x50 gives left 10, right 210, top
     * 100, bottom 150. A touch at (50,120) returns false and keeps the keyboard up, while (50,200)
     * returns true. A touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    protected void showMsgCenter(String msg) {
        TextView textView = null;
        // The first call builds the toast and stores its TextView as the view's tag, so later
        // calls can update the text without searching the view again.
        if (toast == null) {
            toast = new Toast(this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            View centToastView = getLayoutInflater().inflate(R.layout.view_toast_center, null);
            textView = (TextView) centToastView.findViewById(R.id.toast_text);
            centToastView.setTag(textView);
            toast.setView(centToastView);
        } else {
            textView = (TextView) toast.getView().getTag();
        }
        textView.setText(msg);
        toast.show();
    }
}
