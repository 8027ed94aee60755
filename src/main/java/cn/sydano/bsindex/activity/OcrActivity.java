/*
 * Runs the routed photo inbound screen: a pager holding one PhotoInboundFragment and a toolbar
 * switch that opens the "/bsindex/activity/warehousing" route and finishes this screen.
 * readFromExtras runs during initViews and records the caller's "from" extra. The activity calls
 * the fragment's onResume, onPause and onDestroy directly from its own callbacks.
 */
package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.warehousing.PhotoInboundFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

@Route(path = "/bsindex/activity/ocr")
public class OcrActivity extends BaseIndexActivity {

    public InitViewPager viewPager;

    private PhotoInboundFragment fragment;

    /**
     * Stays "" when no extras arrive. Extras without a "from" key set it to null, because
     * Bundle.getString returns null for a missing key.
     */
    private String from = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);

        // Reads the extras before the pager and toolbar are built.
        readFromExtras();

        initViewPager();
        initScanButton();
    }

    public void readFromExtras() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.vp_warehousing);
        // Assigned here; the lifecycle overrides below call into it, so they rely on initViews
        // having run.
        fragment = new PhotoInboundFragment();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(fragment);
        FragmentsPagerAdapter fragmentsPagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentsPagerAdapter);
    }

    private void initScanButton() {
        IconTextView switchButton = setupToolbarWithRightButton(true, R.string.ocr_in, R.string.iconfont_switch, R.id.scan_toolbar);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Tells the opened screen where it was opened from, in the same way this screen
                // receives its own "from" extra.
                bundle.putString("from", "warehousingfragment");
                OcrActivity.this.openFragment("/bsindex/activity/warehousing", bundle);
                // The route is opened first, then the animation is turned off and this screen is
                // finished, so back does not return to the OCR mode.
                OcrActivity.this.overridePendingTransition(0, 0);
                OcrActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
