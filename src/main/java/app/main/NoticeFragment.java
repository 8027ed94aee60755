/*
 * Shows a notice list under a three-tab strip whose tabs filter one list instead of swapping
 * content. initViews reads the fragment's root view, so it runs only once that view exists. It
 * first looks up the toolbar, tab segment and pager, then builds the tabs. The single
 * NotifyListFragment is the only page of the pager, and it is also given the tab segment.
 * noticeType set by the one-argument constructor is handed to that list; with the no-argument
 * constructor it stays null.
 */
package app.main;

import android.annotation.SuppressLint;
import android.databinding.ViewDataBinding;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsnotice.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/bsnotice/fragment/notice")
public class NoticeFragment extends NavFragment {
    private View rootView;
    private BaseActivity activity;
    private QMUITabSegment tabSegment;
    private InitViewPager viewPager;
    private NotifyListFragment listFragment;
    private String noticeType ;
    public NoticeFragment() {
    }
    /**
     * Stores the notice type, which is read only later in initTabs when the list fragment is
     * built.
     */
    @SuppressLint("ValidFragment")
    public NoticeFragment(String fragmentType){
        noticeType = fragmentType;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice;
    }
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // No data binding is created; views are found by id on getView() instead.
        return null;
    }
    @Override
    public void initViews() {
        // getView() must already be non-null here, or the findViewById calls in findViews would
        // fail.
        rootView = getView();
        activity = (BaseActivity) getActivity();
        // findViews must run first, because initTabs uses the tabSegment and viewPager it looks up.
        findViews();
        initTabs();
    }
    @Override
    public void initListeners() {
    }
    @Override
    public void loadData() {
    }
    private void findViews() {
        activity.setupToolbar(false, R.string.notice, R.id.notice_toolbar);
        tabSegment = rootView.findViewById(R.id.qt_notice_tab);
        viewPager = rootView.findViewById(R.id.vp_notice);
    }
    private void initTabs() {
        QMUITabSegment.Tab tab1 = new QMUITabSegment.Tab("已通知");
        QMUITabSegment.Tab tab2 = new QMUITabSegment.Tab("成功");
        QMUITabSegment.Tab tab3 = new QMUITabSegment.Tab("失败");
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // The list fragment gets the tab segment and activity directly, so it shares these objects
        // with this fragment.
        listFragment = new NotifyListFragment(noticeType, tabSegment,activity);
        fragmentList.add(listFragment);
        // The adapter is given a one-element list even though three tabs are added below.
        FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(getChildFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);
        int normalColor = getResources().getColor(R.color.base_text_color_black);
        int selectColor = getResources().getColor(R.color.base_color);
        tabSegment.addTab(tab1).addTab(tab2).addTab(tab3)
                .setDefaultNormalColor(normalColor);
        tabSegment.setDefaultSelectedColor(selectColor);
        tabSegment.setHasIndicator(true);
        tabSegment.setupWithViewPager(viewPager, false);
        tabSegment.setMode(1);
        tabSegment.setTabTextSize(DisplayUtils.dpToPx(BaseApplication.getInstance(), 15.0F));
        tabSegment.setItemSpaceInScrollMode(DisplayUtils.dpToPx(BaseApplication.getInstance(), 20.0F));
        tabSegment.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // Clicking the tab that is already selected returns early, so the list is not
                // filtered again with the same status.
                if (tabSegment.getSelectedIndex() == index) {
                    return;
                }
                Map<String, Object> filterParams = new HashMap<>();
                // The tab index maps to an smsStatus string: index 0 gives "0", 1 gives "1", 2
                // gives "2". For example, clicking "失败" while "已通知" is selected passes {smsStatus:
                // "2"} to applyFilter. Any other index adds nothing and applies no filter.
                switch (index) {
                    case 0:
                        filterParams.put("smsStatus", "0");
                        listFragment.applyFilter(filterParams);
                        break;
                    case 1:
                        filterParams.put("smsStatus", "1");
                        listFragment.applyFilter(filterParams);
                        break;
                    case 2:
                        filterParams.put("smsStatus", "2");
                        listFragment.applyFilter(filterParams);
                        break;
                }
            }
        });
    }
}
