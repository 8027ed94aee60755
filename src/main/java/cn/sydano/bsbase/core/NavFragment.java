package cn.sydano.bsbase.core;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a screen: shows its layout (or its binding's root), then sets itself up through
 * initViews and initListeners once its view exists; loadData is for the host to call. It opens
 * other screens by their route path.
 */
public abstract class NavFragment extends Fragment {
    protected String tag = getClass().getSimpleName();
    /** The same log tag under the name some pages use. */
    protected String TAG = tag;

    public abstract int getLayoutId();

    public abstract ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container);

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewDataBinding binding = createBinding(inflater, getLayoutId(), container);
        return binding != null ? binding.getRoot() : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
    }

    public void openPage(String path, Bundle extras) {
        ActivityStack.getInstance().openFragment(getActivity(), path, extras, -1);
    }

    public void openPage(String path) {
        openPage(path, null);
    }

    public void navigateTo(String path) {
        openPage(path, null);
    }
}
