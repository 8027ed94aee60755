/*
 * Ties a presenter's lifetime to this activity: onCreate builds it through the subclass's
 * createPresenter and passes the activity to its set method, and onDestroy calls its clear method.
 */
package cn.sydano.bsindex.presenter;

import android.os.Bundle;

import cn.sydano.bsbase.ValueHolder;
import cn.sydano.bsindex.activity.BaseIndexActivity;

public abstract class BaseMvpActivity<P extends ValueHolder> extends BaseIndexActivity {
    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    public void initPresenter() {
        presenter = createPresenter();
        presenter.set(this);
    }

    /**
     * Called from onCreate after super.onCreate, so the result must not be null, because set is
     * called on it right away.
     */
    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachPresenter();
    }

    public void detachPresenter() {
        presenter.clear();
    }
}
