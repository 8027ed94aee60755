/*
 * Shows a notification list that can be filtered by SMS status and opened by route. A single
 * NotifyListFragment sits in the ViewPager, and three tabs above it act as status filters on that
 * one list rather than as separate pages. A tab click maps the tab index to an smsStatus code and
 * calls applyFilter. Choosing an entry in the toolbar's day spinner re-applies the status of the
 * currently selected tab.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import app.main.NotifyListFragment;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.notice.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/bsnotice/activity/nonotify")
public class NoNotifyActivity extends BaseActivity {
    private NotifyListFragment listFragment;
    private QMUITabSegment tabSegment;
    private InitViewPager viewPager;
    public IconTextView dayFilterIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        // Must run first, because initTabs and bindListeners dereference tabSegment, viewPager and
        // dayFilterIcon, which are null until these lookups are done.
        findViews();
        initTabs();
        bindListeners();
    }

    private void findViews() {
        // The returned right-hand toolbar icon is kept as dayFilterIcon, and bindListeners later
        // makes it open the day spinner.
        dayFilterIcon = setupToolbarWithRightButton(true, R.string.no_notice, R.string.today, R.id.notice_toolbar);
        tabSegment = findViewById(R.id.qt_notice_tab);
        viewPager = findViewById(R.id.vp_notice);
    }

    private void initTabs() {
        QMUITabSegment.Tab tabOne = new QMUITabSegment.Tab("未通知");
        QMUITabSegment.Tab tabTwo = new QMUITabSegment.Tab("成功");
        QMUITabSegment.Tab tabThree = new QMUITabSegment.Tab("失败");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // This is the only page in the adapter, so every tab drives this same fragment. It is also
        // given the tab bar and this activity.
        listFragment = new NotifyListFragment("no_notice", tabSegment, this);
        fragments.add(listFragment);
        FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        int normalColor = getResources().getColor(R.color.base_text_color_black);
        int selectColor = getResources().getColor(R.color.base_color);
        // Tabs are added in this order, so index 0, 1 and 2 match the cases in the click listener
        // below.
        tabSegment.addTab(tabOne).addTab(tabTwo).addTab(tabThree).setDefaultNormalColor(normalColor);
        tabSegment.setDefaultSelectedColor(selectColor);
        tabSegment.setHasIndicator(true);
        tabSegment.setupWithViewPager(viewPager, false);
        tabSegment.setMode(1);
        tabSegment.setTabTextSize(DisplayUtils.dpToPx(BaseApplication.getInstance(), 15));
        tabSegment.setItemSpaceInScrollMode(DisplayUtils.dpToPx(BaseApplication.getInstance(), 20));
    }

    private void bindListeners() {
        tabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // Re-clicking the tab that is already selected returns early, so the list is not
                // reloaded with an unchanged filter.
                if (tabSegment.getSelectedIndex() == index) {
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                // Index 0 sends "-1", 1 sends "1" and 2 sends "2". Any other index falls through
                // without calling applyFilter.
                switch (index) {
                    case 0:
                        map.put("smsStatus", "-1");
                        listFragment.applyFilter(map);
                        break;
                    case 1:
                        map.put("smsStatus", "1");
                        listFragment.applyFilter(map);
                        break;
                    case 2:
                        map.put("smsStatus", "2");
                        listFragment.applyFilter(map);
                        break;
                }
            }
        });

        dayFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day options come from a string-array resource, copied into an ArrayList
                // because that is the list type showSpinner receives.
                String[] stringArray = getResources().getStringArray(R.array.day_num);
                ArrayList<String> dayNum = new ArrayList<>(Arrays.asList(stringArray));
                showSpinner(dayNum, dayFilterIcon, dayFilterIcon,
                        Gravity.BOTTOM, new ViewItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, Bundle bundle) {
                                Map<String, Object> map = new HashMap<>();
                                // Rebuilds the status from the selected tab with the same mapping
                                // as the tab click. For example, index 0 gives "-1" and index 2
                                // gives "2".
                                map.put("smsStatus", tabSegment.getSelectedIndex() == 0 ? "-1" : tabSegment.getSelectedIndex() + "");
                                listFragment.applyFilter(map);
                            }
                        });
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);


    }

}
