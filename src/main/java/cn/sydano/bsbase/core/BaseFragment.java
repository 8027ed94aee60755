/*
 * Adapts NavFragment for pages whose setup lives in initData: initViews just calls it, and
 * loadData does nothing.
 */
package cn.sydano.bsbase.core;

import java.util.Map;

/**
 * A page that sets itself up through initData (then initListeners) once its view exists.
 */
public abstract class BaseFragment extends NavFragment {

    public abstract void initData();

    public abstract void onDataLoaded(Map<String, Object> data, Boolean status);

    @Override
    public void initViews() {
        initData();
    }

    @Override
    public void loadData() {
    }
}
