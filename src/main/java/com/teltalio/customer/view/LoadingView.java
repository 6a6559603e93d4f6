/*
 * Shows five grey bars and a "加载中..." label in a vertical LinearLayout. Each bar spins around its
 * X axis forever, and each bar starts 100 ms after the one before it. The animator sets are kept
 * so that window attach and detach can restart and cancel them.
 */
package com.teltalio.customer.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LoadingView extends LinearLayout {
    /**
     * One AnimatorSet per bar, in creation order. This list is the only link between the
     * constructor and the attach and detach callbacks.
     */
    private final List<AnimatorSet> animSets = new ArrayList<AnimatorSet>();

    /**
     * Builds five bars stacked vertically, each 7×20 dp with a 2 dp left margin, followed by a
     * label. The animations start here in the constructor and repeat until the view is detached;
     * they start again when it is attached again.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i<5;i++){

            View v = new View(context);
            LayoutParams lp = new LayoutParams(dip2px(7), dip2px(20));
            lp.leftMargin = dip2px(2);
            v.setBackgroundColor(Color.parseColor("#cccccc"));
            v.setLayoutParams(lp);
            addView(v);

            ObjectAnimator oaRotation = ObjectAnimator.ofFloat(v, "rotationX",0,360);
            oaRotation.setRepeatCount(ObjectAnimator.INFINITE);
            oaRotation.setRepeatMode(ObjectAnimator.RESTART);
            oaRotation.setInterpolator(new LinearInterpolator());
            // Bar i waits i*100 ms, so bar 0 starts at once and bar 4 starts after 400 ms.
            oaRotation.setStartDelay(i*100);

            // All three keyframes are 1.5, so each bar is drawn at 1.5 times its height the whole
            // time.
            ObjectAnimator oaScale = ObjectAnimator.ofFloat(v, "scaleY",1.5f,1.5f,1.5f);
            oaScale.setRepeatCount(ObjectAnimator.INFINITE);
            oaScale.setRepeatMode(ObjectAnimator.RESTART);
            oaScale.setStartDelay(i*100);

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(oaRotation).with(oaScale);
            // The set's duration applies to both child animators, so one full turn takes 2500 ms.
            animSet.setDuration(2500);
            animSet.start();
            animSets.add(animSet);
        }
        TextView loadText = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        loadText.setLayoutParams(lp);
        loadText.setText("加载中...");
        loadText.setTextColor(Color.parseColor("#cccccc"));
        // The size is passed in pixels converted from dp, so the label does not follow the user's
        // font-scale setting.
        loadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(12));
        addView(loadText);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AnimatorSet animSet : animSets) {
            // On the first attach, the sets started in the constructor are still running and are
            // skipped.
            if (!animSet.isStarted()) {
                animSet.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animators repeat forever, so they have to be cancelled here or they keep running
        // after detach.
        for (AnimatorSet animSet : animSets) {
            animSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 2.75 gives
        // 19.25 + 0.5, which truncates to 19.
        return (int) (dpValue * scale + 0.5f);
    }
}
