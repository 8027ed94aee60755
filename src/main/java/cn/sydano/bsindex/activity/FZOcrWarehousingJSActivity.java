package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.warehousing.WarehousingOcrFragment;

import java.util.ArrayList;

/**
 * OCR入库页面
 */
public class FZOcrWarehousingJSActivity extends BaseIndexActivity {

    /**
     * JS variant of OCR inbound. It hosts a WarehousingOcrFragment with enabled (the JS mode) on,
     * and it has no mode switch button.
     */
    public InitViewPager viewPager;

    private WarehousingOcrFragment fragment;

    private String from = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initViewPager();
        initToolbar();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.vp_warehousing);
        fragment = new WarehousingOcrFragment();
        // enabled is set before the fragment reaches the adapter, so it is already in place before
        // the pager attaches the fragment.
        fragment.enabled = true;
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(fragment);
        FragmentsPagerAdapter fragmentsPagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentsPagerAdapter);
    }

    /**
     * A back icon and title only. Unlike the other inbound screens, there is no right-hand switch
     * to another mode.
     */
    private void initToolbar() {
        ToolbarConfig params = new ToolbarConfig();
        params.backIcon = R.string.iconfont_back;
        params.titleResId = R.string.scan_in_js;
        params.showBack = true;
        setupToolbar(R.id.scan_toolbar, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys trigger the fragment's takePicture and are consumed. Anything else
        // goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.e("onKeyDown", "KeyEvent:KEYCODE_VOLUME_UP");
                fragment.takePicture();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.e("onKeyDown", "KeyEvent:KEYCODE_VOLUME_DOWN");
                fragment.takePicture();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment's lifecycle calls are forwarded explicitly, so they depend on initViewPager
        // having created it.
        fragment.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragment.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragment.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
