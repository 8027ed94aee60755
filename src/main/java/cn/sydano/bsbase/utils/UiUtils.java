/*
 * Forwards to DisplayUtils.dpToPx and gives the same rounded pixel count.
 */
package cn.sydano.bsbase.utils;

import android.content.Context;

public class UiUtils {

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }
}
