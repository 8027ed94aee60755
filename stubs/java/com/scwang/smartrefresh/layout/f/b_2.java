package com.scwang.smartrefresh.layout.f;

/*
 * Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener under the shrunk name f.b_2
 * (com.scwang.smartrefresh, not served): a(layout) is called when a load-more starts.
 *
 * The app overrides it under two parameter types, a(a.i) (NotifyListFragment, RecordActivity) and
 * a(api.RefreshLayout) (NoSignActivity, IndexSearchActivity), so both are default methods: the
 * layout calls a(a.i), which hands on to a(RefreshLayout) unless it is overridden.
 */

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface b_2 {

    /**
     * A load-more started on this layout; the listener ends it with layout.h(boolean) or layout.i().
     */
    default void a(i layout) {
        a((RefreshLayout) layout);
    }

    /**
     * The same call for listeners written against the unshrunk interface.
     */
    default void a(RefreshLayout layout) {
    }
}
