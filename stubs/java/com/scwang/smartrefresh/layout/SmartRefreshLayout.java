package com.scwang.smartrefresh.layout;

/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout, not
 * served), with the members the app calls under their shrunk names.
 *
 * A vertical layout that shows its content child (from the layout XML) at full size, with the
 * refresh header above it and the load-more footer below it, both hidden until a refresh or a
 * load-more runs. There are no gestures: autoRefresh() and autoLoadMore() start one (a test or a
 * run calls them); if it is enabled, a listener is set and nothing else runs, the header or footer
 * shows and the listener is called with this layout. Finishing hides it again and records that
 * nothing runs.
 *
 * Members, as the app calls them:
 *   b(boolean) enable load-more (off until enabled; as in the library, setting a footer or a
 *   load-more listener enables it unless b(...) was called), c(boolean) enable refresh (on until
 *   disabled),
 *   a(c.b_2) refresh header, a(b.b_2) load-more footer,
 *   a(f.d) refresh listener (a_(layout)), a(f.b_2) load-more listener (a(layout)).
 * Finishing (worked out from the callers: HomeFragment has only refresh and ends it with
 * i(false)/j(); NoSignActivity, IndexSearchActivity and RecordActivity have only load-more and end
 * it with h(false)/i()/h()):
 *   i(boolean) and j() finish the refresh, h(boolean), i() and h() finish the load-more
 *   (the boolean says whether it succeeded; both end it alike). Finishing what does not run does
 *   nothing.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.f.d;

public class SmartRefreshLayout extends LinearLayout implements i {

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    private boolean loadMoreSetByHand;
    private boolean refreshing;
    private boolean loading;
    private View header;
    private View footer;
    private d refreshListener;
    private com.scwang.smartrefresh.layout.f.b_2 loadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Enables or disables load-more.
     */
    public void b(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreSetByHand = true;
    }

    /**
     * Enables or disables refresh.
     */
    public void c(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * Sets the refresh header.
     */
    public void a(com.scwang.smartrefresh.layout.c.b_2 newHeader) {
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
    public void a(com.scwang.smartrefresh.layout.b.b_2 newFooter) {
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
    public void a(d listener) {
        refreshListener = listener;
    }

    /**
     * Sets the load-more listener.
     */
    public void a(com.scwang.smartrefresh.layout.f.b_2 listener) {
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
        refreshListener.a_(this);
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
        loadMoreListener.a((i) this);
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
    public void i(boolean success) {
        if (refreshing) {
            refreshing = false;
            show(header, false);
        }
    }

    /**
     * Finishes the refresh (succeeded).
     */
    @Override
    public void j() {
        i(true);
    }

    /**
     * Finishes the load-more, whether it succeeded or not.
     */
    @Override
    public void h(boolean success) {
        if (loading) {
            loading = false;
            show(footer, false);
        }
    }

    /**
     * Finishes the load-more (succeeded).
     */
    @Override
    public void i() {
        h(true);
    }

    /**
     * Finishes the load-more (succeeded); RecordActivity's name for it.
     */
    public void h() {
        h(true);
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
