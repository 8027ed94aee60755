/*
 * Feeds a fixed list of fragments to a ViewPager. The count is the list size, and getItem returns
 * the stored instance. FragmentPagerAdapter calls getItem only when its FragmentManager has no
 * fragment for that position yet.
 */
package cn.sydano.bsbase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;

    public FragmentsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
