/*
 * Lists item records as single text rows in a BaseAdapter. setData supplies the context and the
 * list. Tapping a row's text sends the record's id and the displayed title to the listener.
 */
package cn.sydano.bsindex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsindex.IndexResources;
import cn.sydano.bsindex.model.ItemRecord;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ItemRecord> items;
    ViewItemClickListener listener;

    /**
     * Must be called before rows are drawn, because getView needs the context; until then getCount
     * reports 0.
     */
    public void setData (Context context, ArrayList<ItemRecord> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view argument is ignored.
        View row = View.inflate(context, android.R.layout.simple_list_item_1, null);
        TextView text = row.findViewById(android.R.id.text1);
        // The title joins name and code with a space, for example "Box A12"; the click bundle
        // reuses it.
        final String title = items.get(position).getItemName() + " " + items.get(position).getItemCode();
        text.setTextColor(context.getResources().getColor(IndexResources.color.base_text_color_black));
        // The single-argument setTextSize takes the value in sp.
        text.setTextSize(15);
        text.setText(title);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    // The item id is sent as a string under "data", not as a number.
                    bundle.putString("data", items.get(position).getItemId() + "");
                    bundle.putString("title", title);
                    listener.onItemClick(view, position, bundle);
                }
            }
        });
        return row;
    }

    public void setListener(ViewItemClickListener listener) {
        this.listener = listener;
    }
}
