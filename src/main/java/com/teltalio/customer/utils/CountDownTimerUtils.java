/*
 * Runs a countdown shown in a TextView. On each tick it disables clicks, writes the whole seconds
 * left followed by a suffix, applies the stored background resource and colours the whole text
 * red. If a listener is set with a nonzero period, it is called on ticks whose remaining whole
 * seconds divide evenly by that period. It is called once more when the countdown finishes.
 * Nothing here makes the TextView clickable again or restores its text, so the finish callback has
 * to do that.
 */
package com.teltalio.customer.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * <p>具体描述：TextView倒计时</p>
 */
public class CountDownTimerUtils extends CountDownTimer {

    private CountDownFinishListener listener;
    private Context context;
    private TextView mTextView;
    /**
     * Suffix placed after the seconds count; only the six-argument constructor replaces this
     * default.
     */
    private String content="秒后可重发";
    private long secondsMonitor=0;
    /**
     * Stays 0 with the four-argument constructor, and setBackgroundResource(0) then removes the
     * view's background on every tick.
     */
    private int background;
    private long millisInFuture;
    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(Context context,TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context=context;
        this.mTextView = textView;
        this.millisInFuture=millisInFuture;
    }
    public CountDownTimerUtils(Context context,TextView textView, long millisInFuture, long countDownInterval,String content,int background) {
        super(millisInFuture, countDownInterval);
        this.context=context;
        this.mTextView = textView;
        this.content=content;
        this.background=background;
        this.millisInFuture=millisInFuture;
    }
    public void setListener(CountDownFinishListener listener){
        this.listener=listener;
    }
    /**
     * secondsMonitor is a period in whole seconds; 0, the default, turns the periodic callback
     * off.
     */
    public void setListener(CountDownFinishListener listener,long secondsMonitor){
        this.listener=listener;
        this.secondsMonitor=secondsMonitor;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates, so 59999 ms left shows as "59" plus the suffix.
        mTextView.setText(millisUntilFinished / 1000+content);  //设置倒计时时间
        //设置按钮为灰色，这时是不能点击的
        mTextView.setTextColor(Color.GRAY);
        mTextView.setBackgroundResource(background);
        // The zero check comes first so the modulo never divides by zero; with secondsMonitor 10
        // and 30999 ms left, 30 % 10 == 0 fires the callback.
        if(listener!=null&&secondsMonitor!=0&&(millisUntilFinished / 1000)%secondsMonitor==0){
            listener.secondsMonitor();
        }
        // The red span covers the full text and overrides the grey colour set just above.
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        if (listener != null){
            listener.countDownFinish();
        }
    }

    public interface CountDownFinishListener {
        void countDownFinish();
        void secondsMonitor();
    }
}
