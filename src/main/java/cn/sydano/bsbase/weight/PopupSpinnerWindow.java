/*
 * A popup list anchored under a view. Each show call builds a new RecyclerView and
 * SpinnerItemAdapter for the given items. It wires the adapter's row click to dismiss the popup
 * and then call the listener, sets the width, and shows the list as a drop-down under the anchor.
 */
package cn.sydano.bsbase.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sydano.bsbase.adapter.SpinnerItemAdapter;

import java.util.ArrayList;

/**
 * A drop-down list under an anchor view; choosing a row closes it and tells the listener.
 */
public class PopupSpinnerWindow extends PopupWindow {
    private final Context context;
    private OnItemSelectedListenter listener;

    public interface OnItemSelectedListenter {
        void onItemSelected(View view, int position);
    }

    public PopupSpinnerWindow(Context context) {
        super(context);
        this.context = context;
        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside or Back close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnItemSelectedListenter(OnItemSelectedListenter listener) {
        this.listener = listener;
    }

    public void show(View anchor, ArrayList<String> items) {
        show(anchor, items, -1);
    }

    /**
     * spinnerType -1 makes the list as wide as the anchor; a positive value is its width in dp.
     */
    public void show(View anchor, ArrayList<String> items, int spinnerType) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);
        adapter.setListener(new SpinnerItemAdapter.OnSpinnerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Closes before calling the listener; with no listener set, the tap only closes
                // the list.
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(view, position);
                }
            }
        });
        list.setAdapter(adapter);
        setContentView(list);
        // Any value not above 0 falls back to the anchor's width, or to WRAP_CONTENT when the
        // anchor is not laid out yet and has width 0. Example: 120 at density 2.5 gives 300 px,
        // and the cast drops any fraction.
        setWidth(spinnerType > 0
                ? (int) (spinnerType * context.getResources().getDisplayMetrics().density)
                : anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }
}
