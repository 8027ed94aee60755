package com.scwang.smartrefresh.layout.api;

/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh, not
 * served): the layout handed to the refresh and load-more listeners. SmartRefreshLayout
 * implements it.
 *
 * Finishing, as the callers use it (HomeFragment has only pull-down refresh; the load-more-only
 * screens finish only the load-more): the boolean says whether it succeeded.
 */
public interface RefreshLayout {

    /**
     * Finishes the running refresh (success false: it failed).
     */
    void finishRefresh(boolean success);

    /**
     * Finishes the running refresh (succeeded).
     */
    void finishRefresh();

    /**
     * Finishes the running load-more (success false: it failed).
     */
    void finishLoadMore(boolean success);

    /**
     * Finishes the running load-more (succeeded).
     */
    void finishLoadMore();
}
