/*
 * Static helpers that convert dp to pixels and wrap list operations so they tolerate null. asList
 * copies varargs into a new mutable ArrayList. isEmpty treats null as empty, which lets inArray
 * return false and size return 0 for a null list instead of throwing.
 */
package cn.sydano.bsexcel.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
    public static int dp2px(int dp, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The float product is truncated toward zero, so 3 dp at density 1.5 gives 4 px, not 5.
        return (int) (dp * dm.density);
    }
    public static <T> List<T> asList(T... ts) {
        if (ts == null) {
            return null;
        }

        return new ArrayList<>(Arrays.asList(ts));
    }

    public static <T> boolean isEmpty(List<T> ts) {
        if (ts == null || ts.isEmpty()) {
            return true;
        }

        return false;
    }

    public static <T> boolean inArray(T t, List<T> ts) {
        if (t == null || isEmpty(ts)) {
            return false;
        }

        return ts.contains(t);
    }

    public static <T> void addAll(List<T> ts, T... t) {
        ts.addAll(Arrays.asList(t));
    }

    public static <T> int size(List<T> ts) {
        if (isEmpty(ts)) {
            return 0;
        }

        return ts.size();
    }
}
