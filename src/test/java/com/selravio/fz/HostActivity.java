package com.selravio.fz;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import cn.sydano.bsbase.core.BaseActivity;

/**
 * A screen of the app's own kind for the tests to put one page (fragment) in, as the main tab
 * screen does.
 */
public class HostActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }

    public void show(Fragment page) {
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        setContentView(container);
        getSupportFragmentManager().beginTransaction().add(android.R.id.custom, page).commitNow();
    }
}
