/*
 * Lists strings as spinner options in a RecyclerView and tracks one selected row.
 * createSpinnerHolder inflates each row and records its view in views. bindSpinnerHolder sets the
 * text and highlight from selectedPosition. A click updates selectedPosition, recolours every
 * recorded view, then reports the row to the listener.
 */
package cn.sydano.bsbase.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.AppResources;

import java.util.ArrayList;

public class SpinnerItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<String> items;
    private OnSpinnerItemClickListener listener;
    /**
     * Every row view ever created, used by the click handler to clear other rows' highlight.
     */
    ArrayList<View> views;
    /**
     * -1 means nothing is selected, because it matches no position.
     */
    private int selectedPosition = -1;

    public SpinnerItemAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.views = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createSpinnerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindSpinnerHolder((SpinnerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnSpinnerItemClickListener listener) {
        this.listener = listener;
    }

    public SpinnerViewHolder createSpinnerHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.LayoutIds.item_spinner, parent, false);
        // Replaces the inflated params with full-width, wrap-height LinearLayout params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        // Views are only ever added here, so the list grows with each created holder and keeps it
        // for the adapter's lifetime.
        views.add(view);
        return new SpinnerViewHolder(view);
    }

    public void bindSpinnerHolder(final SpinnerViewHolder holder, int position) {
        LinearLayout parentView = (LinearLayout) holder.itemView;
        View child = parentView.getChildAt(0);
        holder.textView.setText(items.get(position));
        // A recycled view shows the highlight of the row it now holds.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.argb(0x88, 0x88, 0x88, 0x88) : Color.TRANSPARENT);
        // The click handler is attached only if a listener exists at bind time. A listener set
        // later affects only rows bound after that.
        if (listener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not taken from the bind argument, so it
                    // reflects moves since binding.
                    int position = holder.getLayoutPosition();
                    selectedPosition = position;

                    // Highlight the clicked row and clear all the others.
                    for(int i = 0; i < views.size(); i ++){
                        if(views.get(i) == holder.itemView){
                            views.get(i).setBackgroundColor(Color.argb(0x88, 0x88, 0x88, 0x88));
                        }else {
                            views.get(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    listener.onClick(holder.itemView, position);
                }
            });
        }
    }

    /**
     * Looks up the text view and the clickable container once per row.
     */
    class SpinnerViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private LinearLayout container;

        public SpinnerViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(AppResources.ViewIds.tv_item_spinner);
            container = (LinearLayout) itemView.findViewById(AppResources.ViewIds.ll_spinner_item);
        }
    }

    public interface OnSpinnerItemClickListener {
        void onClick(View view, int position);
    }
}
