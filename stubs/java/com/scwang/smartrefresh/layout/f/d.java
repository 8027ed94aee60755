package com.scwang.smartrefresh.layout.f;

/*
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener under the shrunk name f.d
 * (com.scwang.smartrefresh, not served): a_(layout) is called when a refresh starts.
 */

import com.scwang.smartrefresh.layout.a.i;

public interface d {

    /**
     * A refresh started on this layout; the listener ends it with layout.i(boolean) or layout.j().
     */
    void a_(i layout);
}
