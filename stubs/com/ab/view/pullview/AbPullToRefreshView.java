// Stand-in for the pull-to-refresh list library: a vertical layout around a list that refreshes on pull-down and loads more on pull-up.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the list as a child. The header shows while a refresh runs and the footer while more is
 * loading; the owner ends each with onHeaderRefreshFinish / onFooterLoadFinish.
 */
public class AbPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    /** How far, in dp, the list must be pulled before letting go starts a refresh or a load. */
    private static final int PULL_DISTANCE_DP = 60;

    private final HeaderView headerView;
    private final TextView footerView;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterLoadListener onFooterLoadListener;
    private boolean loadMoreEnable = true;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private final float pullDistance;
    private float downY;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        // Added before the inflated children, so the header sits above the list.
        headerView = new HeaderView(context);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 20, 0, 20);
        footerView.setText("正在加载...");
        footerView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so the footer sits below the list.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        onHeaderRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        onFooterLoadListener = listener;
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** Shows the header and asks the listener to refresh, unless a refresh or load already runs. */
    public void headerRefreshing() {
        if (refreshing || loading || onHeaderRefreshListener == null) {
            return;
        }
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        onHeaderRefreshListener.onHeaderRefresh(this);
    }

    /** Shows the footer and asks the listener for more, only while load-more is enabled. */
    public void footerLoading() {
        if (!loadMoreEnable || refreshing || loading || onFooterLoadListener == null) {
            return;
        }
        loading = true;
        footerView.setVisibility(VISIBLE);
        onFooterLoadListener.onFooterLoad(this);
    }

    public void onHeaderRefreshFinish() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void onFooterLoadFinish() {
        loading = false;
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // The pull is taken from the list only at its top (down) or its end (up).
                if (dy > touchSlop && isListAtTop()) {
                    return true;
                }
                if (-dy > touchSlop && loadMoreEnable && isListAtBottom()) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getRawY() - downY;
            if (dy >= pullDistance) {
                headerRefreshing();
            } else if (-dy >= pullDistance) {
                footerLoading();
            }
        }
        return true;
    }

    private AdapterView<?> getListView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                return (AdapterView<?>) getChildAt(i);
            }
        }
        return null;
    }

    private boolean isListAtTop() {
        AdapterView<?> list = getListView();
        if (list == null || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean isListAtBottom() {
        AdapterView<?> list = getListView();
        if (list == null || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** The refresh header: a spinner and its text. */
    public static class HeaderView extends LinearLayout {

        private final ProgressBar progressBar;

        public HeaderView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            setPadding(0, 20, 0, 20);
            progressBar = new ProgressBar(context);
            addView(progressBar, new LayoutParams(60, 60));
            TextView text = new TextView(context);
            text.setText("正在刷新...");
            text.setPadding(20, 0, 0, 0);
            addView(text);
        }

        public void setHeaderProgressBarDrawable(Drawable drawable) {
            progressBar.setIndeterminateDrawable(drawable);
        }
    }
}
