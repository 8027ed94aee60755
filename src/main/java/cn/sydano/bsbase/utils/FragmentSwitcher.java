/*
 * Switches which fragment is visible in one container, keeping earlier fragments added but hidden.
 * A fragment is identified by its class simple name, which serves as both its tag and its
 * back-stack entry name. The back-stack listener depends on that match to restore currentFragment
 * when back is pressed.
 */
package cn.sydano.bsbase.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentSwitcher{

    private FragmentActivity activity;//支持v4的Activity(Fragment嵌套Fragment的逻辑能够兼容2.x)
    private FragmentManager fragmentManager;//Fragment管理类
    private android.support.v4.app.Fragment currentFragment;

    public FragmentSwitcher(FragmentActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        // After back pops a switch, the fragment of the entry now on top is the current one.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = fragmentManager.getBackStackEntryCount();
                currentFragment = count == 0 ? null : fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            }
        });
    }

    /**
     *
     * @param container 容器
     * @param targetFragment 切换目标Fragment
     */
    public void switchFragment(int container, android.support.v4.app.Fragment targetFragment, Bundle bundle) {
        if (currentFragment != null) {
            // A target with the same simple class name as the visible fragment is ignored, even if
            // it is a different instance.
            if (currentFragment.getClass().getSimpleName().equals(targetFragment.getClass().getSimpleName()))
                return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        android.support.v4.app.Fragment toFragment = fragmentManager.findFragmentByTag(targetFragment.getClass().getSimpleName());
        // An existing fragment with this tag is reused and shown, so the passed instance and
        // bundle are ignored; a second switch to the same class keeps its first arguments.
        if (toFragment != null) {
            transaction.show(toFragment);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            currentFragment = toFragment;
        } else {
            if (bundle != null) {
                //携带Bundle对象
                targetFragment.setArguments(bundle);
            }

            transaction.add(container, targetFragment, targetFragment.getClass().getSimpleName());
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            currentFragment = targetFragment;
        }

        // Every switch adds a back-stack entry, so back undoes it and the previous fragment shows
        // again.
        transaction.addToBackStack(targetFragment.getClass().getSimpleName());
        transaction.commit();
    }
}
