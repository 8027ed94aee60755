/*
 * Hosts the whitelist settings screen by swapping two fragments in the R.id.fl_home container
 * through a FragmentSwitcher. initViews sets the status bar, shows the list fragment and then
 * builds the toolbar. The list fragment's add callback swaps in a new add fragment.
 * currentFragment records which fragment is on screen, and goBack reads it to either close the
 * activity or return to the list, so every swap must update it as well.
 */
package cn.sydano.bsmine.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.FragmentSwitcher;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.fragment.WhiteAddFragment;
import cn.sydano.bsmine.fragment.WhiteListFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 【个人中心】白名单设置
 */
@Route(path = "/bsmine/activity/whitename")
public class WhiteNameActivity extends BaseActivity {

    private FragmentSwitcher fragmentSwitcher;
    private WhiteListFragment listFragment;
    private WhiteAddFragment addFragment;
    /**
     * Compared by identity against listFragment in goBack to choose between finishing the activity
     * and switching back to the list.
     */
    private Fragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_white_name;
    }

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
        initFragments();
        initToolbar();
    }

    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.white_name;
        config.showBack = true;
        setupToolbar(R.id.white_toolbar, config);

        // The toolbar's back icon is found by id after setupToolbar has built the toolbar, and it
        // is routed through goBack, so the on-screen back button takes the same fragment-aware
        // path as the back key.
        IconTextView back = findViewById(R.id.iNavBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void initFragments() {
        fragmentSwitcher = new FragmentSwitcher(this);
        listFragment = new WhiteListFragment();
        listFragment.setAddListener(new WhiteListFragment.AddClickListener() {

            @Override
            public void onAddClick() {
                showAddFragment();
            }
        });
        fragmentSwitcher.switchFragment(R.id.fl_home, listFragment, null);
        currentFragment = listFragment;
    }

    private void showAddFragment(){
        // A new add fragment is created on every add click rather than reused, so no state from an
        // earlier visit to the add screen carries over.
        addFragment = new WhiteAddFragment();
        fragmentSwitcher.switchFragment(R.id.fl_home, addFragment, null);
        currentFragment = addFragment;
    }

    //响应物理/界面返回
    public void goBack() {
        if (currentFragment == listFragment) {
            finish();
        } else {
            fragmentSwitcher.switchFragment(R.id.fl_home, listFragment, null);
            // onResume is called by hand on the list fragment after switching back, so whatever
            // that fragment does in onResume runs again each time the user returns from the add
            // screen.
            listFragment.onResume();
            currentFragment = listFragment;
        }
    }

    //响应按键：返回
    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then goBack applies the fragment-aware logic.
        super.onBackPressed();
        goBack();
    }

}
