/*
 * Shows shelves as square tiles in a single RecyclerView group with no header or footer. Each tile
 * shows the shelf label and a formatted count. setData stores the shelf list together with a begin
 * and end time that are never displayed; on click they are passed to the listener with the shelf
 * number and label.
 */
package cn.sydano.bsindex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsindex.IndexResources;
import cn.sydano.bsindex.model.Detail;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

public class ShelfAdapter extends GroupedRecyclerViewAdapter {
    private ViewItemClickListener listener;
    private ArrayList<Detail> shelves;
    private Context context;
    private String beginTime;
    private String endTime;

    public ShelfAdapter(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Only stores the references; the adapter is not refreshed here.
     */
    public void setData (ArrayList<Detail> shelves, String beginTime, String endTime) {
        this.shelves = shelves;
        this.endTime = endTime;
        this.beginTime = beginTime;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list yields no tiles, so binding is never called before setData supplies shelves.
        return shelves == null ? 0 : shelves.size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildLayout(int childPosition) {
        return IndexResources.Layout.shelf_list_item;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, final int groupPosition, final int childPosition) {
        // four shelf tiles share the screen width, minus the margins
        int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dip2px(context, 50)) / 4;
        LinearLayout linearLayout = holder.get(IndexResources.Id.ll_shelf_list_bg);
        // The height is set to the computed width, which makes each tile square. For example, on a
        // 1080 px screen at density 3: (1080 - 150) / 4 = 232 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
        // 5 dp on each side of four tiles adds up to the 40 dp of the 50 dp that the width
        // calculation subtracts.
        params.rightMargin = params.leftMargin = DisplayUtils.dip2px(context, 5);
        params.topMargin = DisplayUtils.dip2px(context, 15);
        linearLayout.setLayoutParams(params);
        holder.setText(IndexResources.Id.tv_shelf_item_title, shelves.get(childPosition).getLabel());
        // The badge shows the rank through formatCount rather than the raw number.
        holder.setText(IndexResources.Id.tv_shelf_bager, formatCount(shelves.get(childPosition).getRank()));
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    // The shelf is read again from the list at click time using the position
                    // captured at bind time.
                    bundle.putInt("id", shelves.get(childPosition).getNumber());
                    bundle.putString("beginTime", beginTime);
                    bundle.putString("endTime", endTime);
                    bundle.putString("shelfName", shelves.get(childPosition).getLabel());
                    listener.onItemClick(v, childPosition, bundle);
                }
            }
        });
    }

    /**
     * Keeps the badge at two or three characters: 5 gives "05", 42 gives "42", and 100 or more
     * gives "99+".
     */
    private String formatCount (int count) {
        if (count >= 100) {
            return "99+";
        }
        if (count < 10) {
            return "0" + count;
        }
        return count + "";
    }

    public void setListener(ViewItemClickListener listener) {
        this.listener = listener;
    }
}
