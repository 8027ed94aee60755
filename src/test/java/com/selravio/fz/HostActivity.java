/*
 * Gives BaseActivity's two required hooks nothing to do: layout id 0 and an empty initViews.
 */
package com.selravio.fz;

import cn.sydano.bsbase.core.BaseActivity;

/**
 * A screen of the app's own kind for the tests to open routes from, for the screens that nothing
 * in the app opens.
 */
public class HostActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }
}
