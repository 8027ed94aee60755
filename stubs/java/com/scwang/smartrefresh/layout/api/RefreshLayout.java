package com.scwang.smartrefresh.layout.api;

/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh, not
 * served), under its own name, as NoSignActivity and IndexSearchActivity use it: the layout a
 * load-more listener is handed. Its shrunk sibling a.i extends it; SmartRefreshLayout implements both.
 *
 * h(boolean) finishes a load-more (false: it failed); i() finishes a load-more that succeeded.
 */
public interface RefreshLayout {

    /**
     * Finishes the running load-more (success false: it failed).
     */
    void h(boolean success);

    /**
     * Finishes the running load-more (succeeded).
     */
    void i();
}
