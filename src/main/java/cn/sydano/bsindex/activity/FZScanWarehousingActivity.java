/*
 * Runs the barcode scan inbound screen, a ScanActivity subclass whose pager holds one
 * WarehousingFragment. The toolbar switch button swaps to FZOcrWarehousingActivity and finishes
 * this screen. Activity results are passed on to the fragment only for RESULT_OK with request code
 * 12345. initViews must set up the pager before initSwitchButton, which selects page 0.
 */
package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.warehousing.WarehousingFragment;

import java.util.ArrayList;

/**
 * 包裹扫描入库
 */
public class FZScanWarehousingActivity extends ScanActivity {
    public InitViewPager viewPager2;

    /**
     * Assigned in initViewPager(); onActivityResult and onDestroy both dereference it.
     */
    private WarehousingFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {

        setStatusBar(true, false, false);

        // Keep this before initSwitchButton(), which calls viewPager2.setCurrentItem(0) and needs
        // the pager already looked up and given its adapter.
        initViewPager();

        initListeners();

        initSwitchButton();
    }

    private void initViewPager() {
        viewPager2 = findViewById(R.id.vp_warehousing);
        fragment = new WarehousingFragment();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(fragment);
        FragmentsPagerAdapter fragmentsPagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager2.setAdapter(fragmentsPagerAdapter);
    }

    private void initSwitchButton() {
        // The right button is the mode switch; R.string.scan_in is passed as the toolbar text.
        IconTextView switchButton = setupToolbarWithRightButton(true, R.string.scan_in, R.string.iconfont_switch, R.id.scan_toolbar);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FZScanWarehousingActivity.this, FZOcrWarehousingActivity.class);
                FZScanWarehousingActivity.this.startActivity(intent);
                FZScanWarehousingActivity.this.overridePendingTransition(0, 0);
                // Finishing after the no-animation start keeps only the newly opened inbound mode
                // on the stack.
                FZScanWarehousingActivity.this.finish();
            }
        });
        // Called after the toolbar is set up, so this literal title is applied after the one
        // passed to setupToolbarWithRightButton.
        setTitle("扫描入库");
        // The adapter holds a single page, so index 0 is the only valid item.
        viewPager2.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or that were not RESULT_OK, stop here and never
        // reach the fragment.
        if (resultCode == RESULT_OK && requestCode == 12345) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragment.onDestroy();
    }

    private void initListeners() {

    }
}
