package com.android.databinding.library.baseAdapters;

/*
 * Stand-in for the binding mapper that the data-binding build generates for the base-adapters
 * library (not served). The app uses no binding layouts, so it maps nothing.
 */

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Returns null for every id, whereas a generated mapper looks the name up in its BR table.
        return null;
    }
}
