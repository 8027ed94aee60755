/*
 * Static conversions scaled by the display density of the given context's resources, rounded to
 * the nearest whole pixel.
 */
package cn.sydano.bsbase.utils;

import android.content.Context;

/**
 * Conversions between dp and pixels, and the screen size. dpToPx, dp2px and dip2px are one
 * conversion under the names the callers use.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // With a density of 2.0, 10.3 dp gives round(20.6) = 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int px2dp(Context context, float px) {
        // The reverse conversion: 21 px at density 2.0 gives round(10.5) = 11 dp, so a round trip
        // can end one unit away from where it started.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
