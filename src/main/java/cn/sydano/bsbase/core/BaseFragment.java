package cn.sydano.bsbase.core;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * A fragment that shows its layout (or its binding's root) and then sets itself up through
 * initData and initListeners once its view exists.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container);

    public abstract void initData();

    public abstract void initListeners();

    public abstract void onDataLoaded(Map<String, Object> data, Boolean status);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewDataBinding binding = createBinding(inflater, getLayoutId(), container);
        return binding != null ? binding.getRoot() : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initListeners();
    }
}
