/*
 * Reads three static int[] fields by reflection from the activity behind the constructor's context
 * and builds one equal-width tab per title, so the tabs are fixed once constructed. All selection
 * goes through select, which repaints the previous and the new tab, moves the attached ViewPager
 * without animation and, only for clicks and paging, calls onTabSelect. A click first asks
 * onInterruptSelect, which can veto it; paging the ViewPager selects the matching tab through the
 * listener added in setContainer. No tab is selected until setContainer or setSelectTab is called.
 */
package cn.sydano.bsbase.weight.tabBar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.weight.tabBar.anno.NorIcons;
import cn.sydano.bsbase.weight.tabBar.anno.SeleIcons;
import cn.sydano.bsbase.weight.tabBar.anno.Titles;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * A bottom tab bar: one tab (icon over title) for each entry of the host activity's static int[]
 * fields marked {@link Titles}, {@link NorIcons} and {@link SeleIcons}. It keeps a ViewPager given
 * to {@link #setContainer(ViewPager)} on the selected tab, and follows the pager when it is paged.
 */
public class BSTabBar extends LinearLayout {
    private static final int COLOR_NORMAL = 0xFF888888;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int ICON_SIZE_DP = 24;
    private static final int DEFAULT_TAB_MARGIN_DP = 2;

    /**
     * Parallel lists indexed by tab position, filled in buildTabs.
     */
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private int[] titleRes;
    private int[] norIconRes;
    private int[] seleIconRes;
    /**
     * -1 means no tab yet, which select checks before repainting an old tab.
     */
    private int selected = -1;
    private ViewPager container;
    private OnTabSelectListener listener;

    public BSTabBar(Context context) {
        this(context, null);
    }

    public BSTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Only when the layout attributes gave no background.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Null outside an activity, which leaves titleRes null and the bar empty.
        Activity host = findActivity(context);
        if (host != null) {
            titleRes = readField(host.getClass(), Titles.class);
            norIconRes = readField(host.getClass(), NorIcons.class);
            seleIconRes = readField(host.getClass(), SeleIcons.class);
        }
        buildTabs();
    }

    /**
     * Follows the pager's paging and switches it when a tab is clicked.
     */
    public void setContainer(ViewPager pager) {
        container = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // select sets the pager's current item, which can call this again; the position !=
                // selected check ends that loop, and pages beyond the last tab are ignored.
                if (position != selected && position < titles.size()) {
                    select(position, true);
                }
            }
        });
        // Matches the pager's current page without calling the listener.
        select(pager.getCurrentItem(), false);
    }

    /**
     * Selects a tab and switches the container to it, without telling the listener.
     */
    public void setSelectTab(int index) {
        select(index, false);
    }

    /**
     * Sets the gap between each tab's icon and its title, in dp.
     */
    public void setTabMargin(int marginDp) {
        for (TextView title : titles) {
            // Touches only the tabs already built; the cast holds because each title sits in a
            // LinearLayout tab.
            LayoutParams params = (LayoutParams) title.getLayoutParams();
            params.topMargin = dp(marginDp);
            title.setLayoutParams(params);
        }
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void buildTabs() {
        if (titleRes == null) {
            return;
        }
        for (int i = 0; i < titleRes.length; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true return keeps the current tab; clicking the tab already selected still
                    // reselects it and calls onTabSelect again.
                    if (listener != null && listener.onInterruptSelect(index)) {
                        return;
                    }
                    select(index, true);
                }
            });

            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(dp(ICON_SIZE_DP), dp(ICON_SIZE_DP)));

            TextView title = new TextView(getContext());
            title.setText(titleRes[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = dp(DEFAULT_TAB_MARGIN_DP);
            tab.addView(title, titleParams);

            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
            titles.add(title);
            // Every tab starts in its unselected look.
            showState(i, false);
        }
    }

    private void select(int index, boolean notify) {
        // Out-of-range indexes, including those on a bar with no tabs, are ignored.
        if (index < 0 || index >= titles.size()) {
            return;
        }
        if (selected >= 0) {
            showState(selected, false);
        }
        selected = index;
        showState(index, true);
        if (container != null && container.getCurrentItem() != index) {
            container.setCurrentItem(index, false);
        }
        if (notify && listener != null) {
            listener.onTabSelect(index);
        }
    }

    private void showState(int index, boolean isSelected) {
        int[] iconRes = isSelected ? seleIconRes : norIconRes;
        // Icon arrays that are missing or shorter than the title array leave those icons unset
        // instead of throwing.
        if (iconRes != null && index < iconRes.length) {
            icons.get(index).setImageResource(iconRes[index]);
        }
        titles.get(index).setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.0 + 0.5 = 3, and 24 dp at 2.75
        // gives 66.5, cut to 66.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrapper contexts until it reaches an activity; a context that is no wrapper ends
        // the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The value of the first static int[] field marked with the annotation, in the class or its
     * superclasses, or null.
     */
    private static int[] readField(Class<?> type, Class<? extends Annotation> annotation) {
        // Stops before Activity so only the app's own classes are searched; annotated fields that
        // are not static or not int[] are skipped.
        for (Class<?> c = type; c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation) && Modifier.isStatic(field.getModifiers())
                        && field.getType() == int[].class) {
                    try {
                        field.setAccessible(true);
                        // A static field is read with a null instance.
                        return (int[]) field.get(null);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
