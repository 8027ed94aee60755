package android.databinding;

/*
 * Stand-in for the data-binding 3.x runtime class DataBinderMapper (the 3.x runtime is not served;
 * the served 1.3.1 library expects the build to generate it). It carries the methods that the
 * project's cn.sydano.bsbase.DataBinderMapperImpl overrides, and the TARGET_MIN_SDK constant that
 * the served ViewDataBinding reads when it loads.
 */

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    static final int TARGET_MIN_SDK = 19;

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
