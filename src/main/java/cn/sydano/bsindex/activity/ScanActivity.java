/*
 * Hosts a pager holding one scanning fragment, chosen by the "from" intent extra: inbound
 * scanning, sign scanning with refund and retention variants, or dispatch scanning. initViews
 * reads the extra, builds the fragments, sets up the toolbar and fills the pager. Results with
 * request code 12345 are passed on to the inbound fragment.
 */
package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.warehousing.BarcodeInboundFragment;
import cn.sydano.bsindex.warehousing.DispatchScanFragment;
import cn.sydano.bsindex.warehousing.SignScanFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

@Route(path = "/bsindex/activity/warehousing")//即入库界面，包含入库和签收
public class ScanActivity extends BaseIndexActivity {
    public InitViewPager viewPager;
    private SignScanFragment scanFragment;
    private BarcodeInboundFragment warehousingFragment;
    private String fromType = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        // readArguments must run before initViewPager and setupFragments, because the sign
        // fragment takes fromType in its constructor and setupFragments switches on it.
        readArguments();
        initViewPager();
        initListeners();
        setupFragments();


    }

    public void readArguments() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            // Without a "from" extra fromType stays "", which matches no case in
            // setupFragments, so the pager gets no page.
            fromType  = bundle.getString("from", "");
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.vp_warehousing);
        // Both fragments are built whatever fromType is, and setupFragments adds only the one it
        // picks to the pager.
        scanFragment = new SignScanFragment(fromType);//签收
        warehousingFragment = new BarcodeInboundFragment();//快递入库
    }

    private void initListeners() {

    }

    /**
     * Reached only from the three sign cases; a blank or other fromType falls back to the sign
     * title.
     */
    private int getTitleRes() {
        if (StringUtils.isNotBlank(fromType)) {
            switch (fromType) {
                case "signscanfragment":
                    return R.string.scan_sign;
                case "refund":
                    return R.string.scan_refund;
                case "retention":
                    return R.string.scan_retention;
            }
        }
        return R.string.scan_sign;
    }

    private void setupFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        switch (fromType){
            case "warehousingfragment":
                // The right toolbar button starts OcrActivity without a transition and finishes
                // this activity, so going back does not return here.
                setupToolbarWithRightButton(true,R.string.scan_in,R.string.iconfont_switch,R.id.scan_toolbar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ScanActivity.this,OcrActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);//页面切换时去掉动画
                        finish();
                    }
                });
                setTitle("扫描入库");
                fragments.add(warehousingFragment);
                break;
            case "signscanfragment":
            case "refund":
            case "retention":
                // The fragment gets fromType through setTag as well as its constructor, letting
                // one fragment instance serve the sign, refund and retention cases.
                scanFragment.setTag(fromType);
                setupToolbar(true, getTitleRes(), R.id.scan_toolbar);
                fragments.add(scanFragment);
                break;
            case "diapatchscanfragment":
                setupToolbar(true,R.string.scan_dispatch,R.id.scan_toolbar);
                // Dispatch scanning gets a fresh fragment here instead of one built in
                // initViewPager.
                fragments.add(new DispatchScanFragment());
                break;
            default:
                break;
        }

        // The adapter is built after the switch, so the pager shows whichever single fragment was
        // chosen, or none.
        FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 12345 go on to the inbound fragment, which
        // receives them even when another fragment is the one shown.
        if (resultCode == RESULT_OK && requestCode == 12345) {
            warehousingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
