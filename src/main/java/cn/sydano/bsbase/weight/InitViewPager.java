/*
 * Adds nothing to ViewPager; its only constructor is the one used when a layout file inflates the
 * view.
 */
package cn.sydano.bsbase.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the app's tab and scan screens inflate.
 */
public class InitViewPager extends ViewPager {

    public InitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
