/*
 * Shows a WarehousingScanFragment on its own by adding it to the fl_home container in one fragment
 * transaction. The activity's onResume also calls the fragment's onResume directly. Pressing back
 * runs the default handling and then finishes the activity.
 */
package cn.sydano.bsindex.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.warehousing.WarehousingScanFragment;

public class IndexRealTimeScanActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private WarehousingScanFragment scanFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_real_time_scan;
    }

    @Override
    protected void initViews() {

        setStatusBar(true, false, false);

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        scanFragment = new WarehousingScanFragment();
        transaction.add(R.id.fl_home, scanFragment);
        // commit() schedules the transaction instead of running it at once, so the fragment is
        // attached shortly after initViews returns.
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // scanFragment is set in initViews, and this line depends on that.
        scanFragment.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the activity after the default back handling, whatever that handling did.
        finish();
    }
}
