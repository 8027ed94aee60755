package cn.sydano.bsbase.weight.tabBar;

/**
 * Hears the clicks on a {@link BSTabBar}.
 */
public interface OnTabSelectListener {

    /**
     * Asked before a clicked tab is selected; true keeps the current tab.
     */
    boolean onInterruptSelect(int index);

    /**
     * A tab was selected, by a click or by paging the container.
     */
    void onTabSelect(int index);
}
