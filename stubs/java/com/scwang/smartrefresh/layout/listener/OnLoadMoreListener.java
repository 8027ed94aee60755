package com.scwang.smartrefresh.layout.listener;

/*
 * Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener (com.scwang.smartrefresh, not served):
 * onLoadMore(layout) is called when a load-more starts.
 */

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    /**
     * A load-more started on this layout; the listener ends it with layout.finishLoadMore(boolean)
     * or layout.finishLoadMore().
     */
    void onLoadMore(RefreshLayout refreshLayout);
}
