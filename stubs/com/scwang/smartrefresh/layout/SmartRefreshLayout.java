// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh, not served here): a layout around one
// scrolling content view. Pulling down at the top fires refresh, pulling up at the bottom fires load
// more (when enabled); each shows its header or footer until the owner finishes it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int PULL_DISTANCE = 60;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View header;
    private View footer;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = place((View) refreshHeader, header, Gravity.TOP);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        footer = place((View) refreshFooter, footer, Gravity.BOTTOM);
        return this;
    }

    private View place(View view, View old, int gravity) {
        if (old != null) removeView(old);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Starts a refresh as a pull would; false while one is running. */
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        if (header != null) header.setVisibility(VISIBLE);
        // The listener runs at once, inside this call; the library first animates the header open
        // and calls it afterwards.
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Starts loading the next page as a pull at the bottom would. */
    public boolean autoLoadMore() {
        if (refreshing || loading || !enableLoadMore) return false;
        loading = true;
        if (footer != null) footer.setVisibility(VISIBLE);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        // The header disappears at once; the library closes it with an animation after a short
        // delay.
        if (header != null) header.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (footer != null) footer.setVisibility(GONE);
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        View content = content();
        float dy = ev.getY() - downY;
        return (dy > PULL_DISTANCE && (content == null || !content.canScrollVertically(-1)))
                || (dy < -PULL_DISTANCE && enableLoadMore && (content == null || !content.canScrollVertically(1)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > PULL_DISTANCE) autoRefresh();
            else if (dy < -PULL_DISTANCE) autoLoadMore();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // A pull fires during the move itself, once past 60 raw pixels, not on release as in
            // the library, where the header follows the finger. Later moves change nothing while
            // it runs, because autoRefresh then returns false.
            if (dy > PULL_DISTANCE) autoRefresh();
            else if (dy < -PULL_DISTANCE) autoLoadMore();
        }
        return true;
    }
}
