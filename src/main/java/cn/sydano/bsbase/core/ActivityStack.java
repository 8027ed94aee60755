/*
 * Keeps one process-wide list of Activity instances in the order pushActivity is called. Nothing
 * here pushes or pops by itself, so the list is only as accurate as its callers' lifecycle calls.
 * Navigation goes through ARouter by path.
 */
package cn.sydano.bsbase.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, oldest first, and opening screens by their route path.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Index 0 is the oldest push; getActivityAt throws IndexOutOfBoundsException for any index
     * outside 0 to size minus one.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public int getStackSize() {
        return activities.size();
    }

    public Activity getActivityAt(int index) {
        return activities.get(index);
    }

    /**
     * Opens the screen at path with the bundle; a request code other than -1 asks for a result.
     * Returns the new Fragment when the path is a fragment route, else null.
     */
    public Fragment openFragment(Activity activity, String path, Bundle bundle, int requestCode) {
        // greenChannel skips ARouter's interceptors for this navigation.
        Postcard postcard = ARouter.getInstance().build(path).greenChannel();
        if (bundle != null) {
            postcard.with(bundle);
        }
        if (requestCode != -1) {
            // This form returns no target, so a fragment route also yields null when a request
            // code is given.
            postcard.navigation(activity, requestCode);
            return null;
        }
        Object target = postcard.navigation(activity);
        return target instanceof Fragment ? (Fragment) target : null;
    }
}
