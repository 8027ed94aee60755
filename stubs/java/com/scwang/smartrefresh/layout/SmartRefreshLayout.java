/*
 * refreshing and loading together gate both autoRefresh and autoLoadMore, so at most one of them
 * runs at a time, and each finish method clears only its own flag; the header goes in at index 0
 * and the footer at the end.
 */
package com.scwang.smartrefresh.layout;

/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, not
 * served), with the members the app calls.
 *
 * A vertical layout that shows its content child (from the layout XML) at full size, with the
 * refresh header above it and the load-more footer below it, both hidden until a refresh or a
 * load-more runs. There are no gestures: autoRefresh() and autoLoadMore() start one (a test or a
 * run calls them); if it is enabled, a listener is set and nothing else runs, the header or footer
 * shows and the listener is called with this layout. Finishing hides it again and records that
 * nothing runs.
 *
 * Load-more is off until setEnableLoadMore(true); as in the library, setting a footer or a
 * load-more listener enables it unless setEnableLoadMore(...) was called. Refresh is on until
 * setEnableRefresh(false). finishRefresh and finishLoadMore end a refresh or a load-more (the
 * boolean says whether it succeeded; both end it alike). Finishing what does not run does nothing.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    private boolean loadMoreSetByHand;
    private boolean refreshing;
    private boolean loading;
    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Enables or disables load-more.
     */
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreSetByHand = true;
    }

    /**
     * Enables or disables refresh.
     */
    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Sets the refresh header.
     */
    public void setRefreshHeader(ClassicsHeader newHeader) {
        if (header != null) {
            removeView(header);
        }
        header = newHeader;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the load-more footer.
     */
    public void setRefreshFooter(ClassicsFooter newFooter) {
        if (footer != null) {
            removeView(footer);
        }
        footer = newFooter;
        loadMoreEnabled = loadMoreEnabled || !loadMoreSetByHand;
        footer.setVisibility(loading ? VISIBLE : GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the refresh listener.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Sets the load-more listener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnabled = loadMoreEnabled || (!loadMoreSetByHand && listener != null);
    }

    /**
     * Starts a refresh, as a pull-down would. False when refresh is disabled, has no listener, or
     * a refresh or load-more already runs.
     */
    public boolean autoRefresh() {
        if (!refreshEnabled || refreshListener == null || refreshing || loading) {
            return false;
        }
        refreshing = true;
        show(header, true);
        // The listener runs inside this call, so one that finishes at once leaves isRefreshing()
        // false by the time autoRefresh returns true; the library calls it only after the header
        // has animated open.
        refreshListener.onRefresh(this);
        return true;
    }

    /**
     * Starts a load-more, as a pull-up would. False when load-more is disabled, has no listener, or
     * a refresh or load-more already runs.
     */
    public boolean autoLoadMore() {
        if (!loadMoreEnabled || loadMoreListener == null || refreshing || loading) {
            return false;
        }
        loading = true;
        show(footer, true);
        loadMoreListener.onLoadMore(this);
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Finishes the refresh, whether it succeeded or not.
     */
    @Override
    public void finishRefresh(boolean success) {
        // The success flag is ignored here; the library's ClassicsHeader shows a failure text when
        // it is false.
        if (refreshing) {
            refreshing = false;
            show(header, false);
        }
    }

    /**
     * Finishes the refresh (succeeded).
     */
    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    /**
     * Finishes the load-more, whether it succeeded or not.
     */
    @Override
    public void finishLoadMore(boolean success) {
        if (loading) {
            loading = false;
            show(footer, false);
        }
    }

    /**
     * Finishes the load-more (succeeded).
     */
    @Override
    public void finishLoadMore() {
        finishLoadMore(true);
    }

    /**
     * Children from the layout XML are the content: full width, and all the height the header
     * and footer leave.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams params = super.generateLayoutParams(attrs);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = 0;
        params.weight = 1f;
        return params;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
