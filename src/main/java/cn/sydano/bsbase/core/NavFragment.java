/*
 * A Fragment base class with a fixed setup order: onCreateView inflates through createBinding or
 * the layout id, then onViewCreated calls initViews and then initListeners. Child pages are queued
 * with addPage, created and attached together by commitPages, and later fetched by key through
 * getCached. Navigation goes to ActivityStack by route path and never asks for a result.
 */
package cn.sydano.bsbase.core;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sydano.bsbase.scan.ScanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of a screen: shows its layout (or its binding's root), then sets itself up through
 * initViews and initListeners once its view exists; loadData is for the host to call. It opens
 * other screens by their route path, and can hold child pages (components such as the scanner)
 * in container views of its layout.
 */
public abstract class NavFragment extends Fragment {
    /**
     * Simple class name of the concrete subclass, taken at construction; TAG copies it once, so a
     * later change to tag does not reach TAG.
     */
    protected String tag = getClass().getSimpleName();
    /** The same log tag under the name some pages use. */
    protected String TAG = tag;
    /**
     * The scanner page this page holds; the pages that hold one set it from getCached.
     */
    protected ScanFragment scanFragment;

    /**
     * pendingPages and pendingContainers are parallel lists: entry i of one pairs with entry i of
     * the other, and addPage and commitPages keep them the same length.
     */
    private final List<Class<? extends Fragment>> pendingPages = new ArrayList<>();
    private final List<Integer> pendingContainers = new ArrayList<>();
    /**
     * Keeps every page that commitPages created; nothing here ever removes an entry.
     */
    private final Map<String, Fragment> cachedPages = new HashMap<>();

    public abstract int getLayoutId();

    public abstract ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container);

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewDataBinding binding = createBinding(inflater, getLayoutId(), container);
        // Without a binding, the layout is inflated with attachToRoot false, because the fragment
        // manager attaches the returned view itself.
        return binding != null ? binding.getRoot() : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
    }

    /**
     * Registers a child page to be put into the container view of this page's layout by the next
     * commitPages.
     */
    public void addPage(Class<? extends Fragment> pageClass, int containerId) {
        pendingPages.add(pageClass);
        pendingContainers.add(containerId);
    }

    /**
     * Creates the registered child pages, adds them to their containers at once and gives their
     * keys, in the order they were registered; getCached gives a page by its key.
     */
    public List<String> commitPages() {
        List<String> keys = new ArrayList<>();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < pendingPages.size(); i++) {
            Fragment page = Fragment.instantiate(getContext(), pendingPages.get(i).getName());
            // The key is the class name, '@' and the container id. The same class in two
            // containers gets two keys. The same class queued twice for one container is added
            // twice, but only the later page stays in cachedPages.
            String key = pendingPages.get(i).getName() + "@" + pendingContainers.get(i);
            transaction.add(pendingContainers.get(i), page, key);
            cachedPages.put(key, page);
            keys.add(key);
        }
        // The queues are cleared before the commit, so a failing commit does not leave pages
        // queued for the next call. With nothing pending, the result is an empty list.
        pendingPages.clear();
        pendingContainers.clear();
        // commitNow runs the transaction synchronously, so the pages are attached by the time
        // their keys are returned.
        transaction.commitNow();
        return keys;
    }

    /**
     * The child page committed under the key, or null.
     */
    public Object getCached(String key) {
        return cachedPages.get(key);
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
