package com.donkingliang.groupedadapter.b;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches findViewById results per resource id, so repeated binds of a recycled holder skip the
 * view tree search.
 */
public class a_2 extends RecyclerView.ViewHolder {
    // Caches looked-up child views by id
    private SparseArray<View> a;

    public a_2(View itemView) {
        super(itemView);
        a = new SparseArray<View>();
    }

    /**
     * Unchecked cast: T must match the view's real class or a ClassCastException comes at the call
     * site. An id not found is cached as null and searched again next time.
     */
    public <T extends View> T a(int resId) {
        View view = a.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            a.put(resId, view);
        }
        return (T) view;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public a_2 a(int resId, String text) {
        TextView textView = a(resId);
        textView.setText(text);
        return this;
    }

    public a_2 a(int resId, int text) {
        TextView textView = a(resId);
        textView.setText(text);
        return this;
    }

    public a_2 b(int resId, int textColor) {
        TextView textView = a(resId);
        textView.setTextColor(textColor);
        return this;
    }

    public a_2 c(int resId, int visibility) {
        View view = a(resId);
        view.setVisibility(visibility);
        return this;
    }
}
