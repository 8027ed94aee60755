/*
 * tabs and tabViews are parallel lists in the same order, and selectedIndex, -1 until the first
 * tab is added, drives the colours and the indicator. Clicks and the pager's page listener both go
 * through select; turningPager is raised while a click turns the pager so the listener does not
 * select again, and setupWithViewPager then selects the pager's current page capped to the last
 * tab, so item 5 with 3 tabs gives tab 2.
 */
package com.qmuiteam.qmui.widget;

/*
 * Stand-in for QMUI's tab segment (com.qmuiteam.qmui.widget.QMUITabSegment, QMUI Android 1.x, not
 * served), with the members the app calls.
 *
 * A horizontal row of tabs, one TextView each, showing the tab's text. Clicking a tab first calls
 * the OnTabClickListener's onTabClick(index) (so the listener still sees the old getSelectedIndex()),
 * then selects the tab: it takes the selected colour, the others the normal colour, a line is drawn
 * under it when setHasIndicator(true), and the ViewPager given to setupWithViewPager turns to page
 * min(index, page count - 1). Turning the pager by other means selects the matching tab (without
 * onTabClick).
 * The first tab added is selected until another one is.
 *
 * setMode(1) (fixed) gives every tab the same width; any other mode lets tabs take their own width,
 * set apart by setItemSpaceInScrollMode. setupWithViewPager(pager, false) keeps the tabs added;
 * true replaces them with the adapter's page titles.
 */

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs wider than the segment are cut off here, as this stub is a plain LinearLayout, while the
 * library's segment scrolls them in scroll mode.
 */
public class QMUITabSegment extends LinearLayout {

    /**
     * One tab: the text it shows.
     */
    public static class Tab {
        private CharSequence text;

        public Tab(String text) {
            this.text = text == null ? "" : text;
        }

        public CharSequence getText() {
            return text;
        }
    }

    public interface OnTabClickListener {
        /**
         * A tab was clicked; called before the tab is selected.
         */
        void onTabClick(int index);
    }

    private static final int MODE_FIXED = 1;

    private final List<Tab> tabs = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int normalColor = Color.rgb(102, 102, 102);
    private int selectedColor = Color.rgb(33, 150, 243);
    private boolean hasIndicator;
    private int mode = MODE_FIXED;
    private int textSizePx = -1;
    private int itemSpace;
    private int selectedIndex = -1;
    private OnTabClickListener tabClickListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean turningPager;

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public QMUITabSegment addTab(Tab tab) {
        final TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setText(tab.getText());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                onTabClicked(tabViews.indexOf(clicked));
            }
        });
        tabs.add(tab);
        tabViews.add(view);
        addView(view);
        styleTabs();
        if (selectedIndex < 0) {
            select(0);
        } else {
            colourTabs();
        }
        return this;
    }

    public void setDefaultNormalColor(int color) {
        normalColor = color;
        colourTabs();
    }

    public void setDefaultSelectedColor(int color) {
        selectedColor = color;
        colourTabs();
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        styleTabs();
    }

    /**
     * Tab text size in pixels.
     */
    public void setTabTextSize(int px) {
        textSizePx = px;
        styleTabs();
    }

    public void setItemSpaceInScrollMode(int px) {
        itemSpace = px;
        styleTabs();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (useAdapterTitle && adapter != null) {
            tabs.clear();
            tabViews.clear();
            removeAllViews();
            selectedIndex = -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                addTab(new Tab(title == null ? "" : title.toString()));
            }
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!turningPager && position < tabs.size() && position != selectedIndex) {
                    select(position);
                }
            }
        };
        pager.addOnPageChangeListener(pageListener);
        if (!tabs.isEmpty()) {
            select(Math.min(pager.getCurrentItem(), tabs.size() - 1));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    public void updateTabText(int index, String text) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        Tab tab = tabs.get(index);
        tab.text = text == null ? "" : text;
        tabViews.get(index).setText(tab.text);
    }

    private void onTabClicked(int index) {
        if (index < 0) {
            return;
        }
        if (tabClickListener != null) {
            tabClickListener.onTabClick(index);
        }
        select(index);
        if (viewPager != null && viewPager.getAdapter() != null) {
            int count = viewPager.getAdapter().getCount();
            if (count > 0) {
                turningPager = true;
                viewPager.setCurrentItem(Math.min(index, count - 1));
                turningPager = false;
            }
        }
    }

    private void select(int index) {
        selectedIndex = index;
        colourTabs();
        invalidate();
    }

    private void colourTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == selectedIndex ? selectedColor : normalColor);
        }
    }

    private void styleTabs() {
        for (TextView view : tabViews) {
            LayoutParams params;
            if (mode == MODE_FIXED) {
                params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = itemSpace / 2;
                params.rightMargin = itemSpace - itemSpace / 2;
            }
            view.setLayoutParams(params);
            if (textSizePx > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!hasIndicator || selectedIndex < 0 || selectedIndex >= tabViews.size()) {
            return;
        }
        TextView selected = tabViews.get(selectedIndex);
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(selectedColor);
        // The line moves at once to the selected tab; the library animates it across.
        canvas.drawRect(selected.getLeft(), getHeight() - lineHeight, selected.getRight(), getHeight(), indicatorPaint);
    }
}
