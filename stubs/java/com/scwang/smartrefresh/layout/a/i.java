package com.scwang.smartrefresh.layout.a;

/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface under the shrunk name a.i
 * (com.scwang.smartrefresh, not served): the layout handed to the refresh and load-more listeners.
 * It extends the unshrunk api.RefreshLayout, so a load-more listener written against either name
 * gets the same layout.
 *
 * Finishing, as the callers use it (HomeFragment has only pull-down refresh and ends it with
 * i(false) / j(); the load-more-only screens end with h(false) / i()):
 *   i(boolean) finishes a refresh (false: it failed),  j() finishes a refresh (succeeded),
 *   h(boolean) finishes a load-more (false: it failed), i() finishes a load-more (succeeded).
 */

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface i extends RefreshLayout {

    /**
     * Finishes the running refresh (success false: it failed).
     */
    void i(boolean success);

    /**
     * Finishes the running refresh (succeeded).
     */
    void j();
}
