/*
 * Runs the OCR inbound screen: a pager holding one ExpressSelectFragment, a toolbar switch that
 * swaps to FZScanWarehousingActivity, and volume keys that call takePicture on that fragment. The
 * fragment field is assigned in initViewPager(), and onKeyDown, onResume, onPause and onDestroy
 * all dereference it. The activity also calls the fragment's onResume, onPause and onDestroy
 * directly from its own callbacks of the same name.
 */
package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.warehousing.ExpressSelectFragment;

import java.util.ArrayList;

public class FZOcrWarehousingActivity extends BaseIndexActivity{
    public InitViewPager viewPager;

    /**
     * Kept so the key handler and the lifecycle callbacks can reach the single page shown in the
     * pager.
     */
    private ExpressSelectFragment fragment;

    private String from = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initViewPager();
        initScanButton();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.vp_warehousing);
        // The one page of the pager; the adapter gets a one-element list, so the pager has nothing
        // to swipe to.
        fragment = new ExpressSelectFragment();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(fragment);
        FragmentsPagerAdapter fragmentsPagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentsPagerAdapter);
    }

    private void initScanButton() {
        // The right button returned here is the mode switch; the title comes from R.string.ocr_in.
        IconTextView switchButton = setupToolbarWithRightButton(true, R.string.ocr_in, R.string.iconfont_switch, R.id.scan_toolbar);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FZOcrWarehousingActivity.this, FZScanWarehousingActivity.class);
                FZOcrWarehousingActivity.this.startActivity(intent);
                // Passing 0, 0 right after startActivity turns off the transition animation, so
                // the swap looks like an in-place mode change.
                FZOcrWarehousingActivity.this.overridePendingTransition(0, 0);
                // Finishing here and in the scan screen's matching button means switching back and
                // forth does not pile both screens up on the back stack.
                FZOcrWarehousingActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys call fragment.takePicture(). Returning true consumes the event, so
        // the system volume does not change while this screen is in front.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                fragment.takePicture();
                Log.e("onKeyDown", "KeyEvent:KEYCODE_VOLUME_UP");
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
        // The fragment's onResume is called by hand after the activity's own super call.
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
