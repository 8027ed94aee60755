/*
 * Lists express entries as one group of child rows with no header or footer. Each row shows
 * getExpName, and a tap passes that entry to OnExpressItemListener. The backing list can be
 * swapped through setExpArrays.
 */
package cn.sydano.bsbase.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.model.ExpressYzInfo;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

public class ExpressAdapter extends GroupedRecyclerViewAdapter {

    private Context context;
    private ArrayList<ExpressYzInfo.ExpArrayBean> expArrays;
    private OnExpressItemListener listener;

    public ExpressAdapter(Context context, ArrayList<ExpressYzInfo.ExpArrayBean> expArrays) {
        super(context);
        this.context = context;
        this.expArrays = expArrays;
    }

    /**
     * Only swaps the reference and does not refresh the view. The caller must trigger a notify so
     * rows match the new list.
     */
    public void setExpArrays(ArrayList<ExpressYzInfo.ExpArrayBean> expArrays) {
        this.expArrays = expArrays;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    /**
     * A null list counts as zero rows. The group index is ignored because there is only one group.
     */
    @Override
    public int getChildrenCount(int i) {
        if (expArrays == null) return 0;
        return expArrays == null ? 0 : expArrays.size();
    }


    @Override
    public boolean hasHeader(int i) {
        return false;
    }

    @Override
    public boolean hasFooter(int i) {
        return false;
    }

    /**
     * These layout ids are never used, since hasHeader and hasFooter return false.
     */
    @Override
    public int getHeaderLayout(int i) {
        return 0;
    }

    @Override
    public int getFooterLayout(int i) {
        return 0;
    }

    @Override
    public int getChildLayout(int i) {
        return AppResources.LayoutIds.dialog_list_item;
    }

    public void setListener(OnExpressItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int i) {

    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, int childPosition) {
        // The entry is captured at bind time, so a click reports the object that was bound, even
        // if the list changes afterwards.
        final ExpressYzInfo.ExpArrayBean item = expArrays.get(childPosition);

        holder.setText(AppResources.ViewIds.tv_ExpStatus, item.getExpName());

        LinearLayout ll = (LinearLayout) holder.get(AppResources.ViewIds.ll_search_item);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time. With none set, the click does nothing.
                if (listener != null) {
                    listener.onItem(item);
                }
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int i) {

    }

    public interface OnExpressItemListener {
        void onItem(ExpressYzInfo.ExpArrayBean item);
    }
}
