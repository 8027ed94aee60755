/*
 * The setters only store values on the helper that with() created; init reads them all at once,
 * skipping any colour resource left at 0, and destroy drops the activity so a later init does
 * nothing.
 */
package com.gyf.barlibrary;

/*
 * Stand-in for the ImmersionBar status-bar library (com.gyf.barlibrary, not served), with the
 * members the app calls: with(activity) gives the bar helper of a screen, the chained setters
 * (under the shrunk names the app calls) record the settings, init() applies them to the window
 * (status and navigation bar colours, dark status-bar icons, fitsSystemWindows, soft-input mode)
 * and destroy() releases the screen.
 */

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ImmersionBar {
    private Activity activity;
    private boolean keyboardEnable;
    private boolean darkFont;
    private int statusBarColorRes;
    private int navigationBarColorRes;
    private float statusBarAlpha;
    private boolean fitsSystemWindows;
    private int keyboardMode = -1;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * Whether the layout makes room for the soft keyboard.
     */
    public ImmersionBar b(boolean keyboardEnable) {
        this.keyboardEnable = keyboardEnable;
        return this;
    }

    /**
     * Dark status-bar icons and text.
     */
    public ImmersionBar a(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /**
     * Status-bar colour, as a colour resource.
     */
    public ImmersionBar a(int colorRes) {
        this.statusBarColorRes = colorRes;
        return this;
    }

    /**
     * Navigation-bar colour, as a colour resource.
     */
    public ImmersionBar c(int colorRes) {
        this.navigationBarColorRes = colorRes;
        return this;
    }

    /**
     * How much the status-bar colour is darkened, from 0 to 1.
     */
    public ImmersionBar a(float alpha) {
        this.statusBarAlpha = alpha;
        return this;
    }

    public ImmersionBar c(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
        return this;
    }

    /**
     * Soft-input mode of the window (WindowManager.LayoutParams.SOFT_INPUT_* flags).
     */
    public ImmersionBar e(int keyboardMode) {
        this.keyboardMode = keyboardMode;
        return this;
    }

    /**
     * Applies the settings to the screen's window.
     */
    public void init() {
        // Below Lollipop this stub leaves the window untouched, whereas the library on KitKat
        // makes the status bar translucent and tints it.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        if (statusBarColorRes != 0) {
            int color = ContextCompat.getColor(activity, statusBarColorRes);
            window.setStatusBarColor(ColorUtils.blendARGB(color, Color.BLACK, statusBarAlpha));
        }
        if (navigationBarColorRes != 0) {
            window.setNavigationBarColor(ContextCompat.getColor(activity, navigationBarColorRes));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        if (keyboardMode >= 0 && keyboardEnable) {
            window.setSoftInputMode(keyboardMode);
        }
    }

    /**
     * Releases the screen.
     */
    public void destroy() {
        activity = null;
    }
}
