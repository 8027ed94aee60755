/*
 * Wraps one row view for a RecyclerView and gives typed, cached access to its child views. The
 * chainable setters for text, color and visibility all go through the cached get, so each id is
 * searched for once per holder.
 */
package com.donkingliang.groupedadapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches findViewById results per resource id, so repeated binds of a recycled holder skip the
 * view tree search.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    // Caches looked-up child views by id
    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Each holder gets its own map, so cached views always belong to this holder's itemView.
        views = new SparseArray<View>();
    }

    /**
     * Unchecked cast: T must match the view's real class or a ClassCastException comes at the call
     * site. An id not found is cached as null and searched again next time.
     */
    public <T extends View> T get(int resId) {
        View view = views.get(resId);
        if (view == null) {
            // Searches only this row's view tree, so ids from other rows or the activity are not
            // found.
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public BaseViewHolder setText(int resId, String text) {
        // An id missing from the row yields null, so the setText call below then throws a
        // NullPointerException.
        TextView textView = get(resId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setText(int resId, int text) {
        TextView textView = get(resId);
        // TextView.setText(int) reads the int as a string resource id, so it does not display the
        // number itself.
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(int resId, int textColor) {
        TextView textView = get(resId);
        // Takes a packed ARGB color value, not a color resource id.
        textView.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setVisible(int resId, int visibility) {
        View view = get(resId);
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        view.setVisibility(visibility);
        return this;
    }
}
