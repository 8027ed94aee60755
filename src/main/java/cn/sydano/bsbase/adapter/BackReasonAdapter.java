/*
 * Shows back reasons as one group of child rows in a grouped RecyclerView, with no header or
 * footer. Each row shows the reason text, and a tap on the row passes that reason to
 * OnReasonSelectListener. The list is the caller's own reference, not a copy.
 */
package cn.sydano.bsbase.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.model.BackReasonResp;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class BackReasonAdapter extends GroupedRecyclerViewAdapter {

    /**
     * The constructor replaces this empty list with its argument. That argument may be null, which
     * counts as zero rows.
     */
    private List<BackReasonResp.BackReasonInfo> reasons = new ArrayList<>();
    private OnReasonSelectListener listener;

    public BackReasonAdapter(Context context, List<BackReasonResp.BackReasonInfo> reasons) {
        super(context);
        this.reasons = reasons;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    /**
     * The group index is ignored because there is only one group.
     */
    @Override
    public int getChildrenCount(int i) {
        if (reasons == null) return 0;
        return reasons == null ? 0 : reasons.size();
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
        return AppResources.LayoutIds.dialog_back_reason_list_item;
    }

    public void setListener(OnReasonSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int i) {

    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, final int childPosition) {
        // childPosition indexes reasons directly because there is a single group.
        holder.setText(AppResources.ViewIds.tv_ExpStatus, reasons.get(childPosition).getReason());

        LinearLayout ll = (LinearLayout) holder.get(AppResources.ViewIds.ll_search_item);
        // The listener is read at click time, so one set after binding still applies. With none
        // set, the click is ignored. The reason is looked up again on click, at the position
        // captured when the row was bound.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReasonSelected(reasons.get(childPosition));
                }
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int i) {

    }

    public interface OnReasonSelectListener {
        void onReasonSelected(BackReasonResp.BackReasonInfo item);
    }
}
