package com.scwang.smartrefresh.layout.listener;

/*
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (com.scwang.smartrefresh, not served):
 * onRefresh(layout) is called when a refresh starts.
 */

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /**
     * A refresh started on this layout; the listener ends it with layout.finishRefresh(boolean) or
     * layout.finishRefresh().
     */
    void onRefresh(RefreshLayout refreshLayout);
}
