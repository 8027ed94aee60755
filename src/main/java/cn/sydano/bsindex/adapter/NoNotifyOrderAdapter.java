/*
 * Feeds a one-group list of orders to a grouped RecyclerView with no header or footer, so each row
 * is a child of group 0 and its position indexes straight into the orders list. setOrders only
 * stores the list reference and calls no notify method, so the caller refreshes the view after
 * changing it. Each bound row fills its text fields from one order and wires three click handlers.
 * Each handler copies order fields into a new Bundle and hands it to a listener, reading the
 * listener field at click time and doing nothing when it is null.
 */
package cn.sydano.bsindex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsindex.IndexResources;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

public class NoNotifyOrderAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Held by reference and null until setOrders runs; getChildrenCount treats null as an empty
     * list.
     */
    ArrayList<OrderList> orders;
    private ViewItemClickListener phoneClickListener;
    private ViewItemClickListener layoutClickListener;
    private ViewItemClickListener resendClickListener;

    public NoNotifyOrderAdapter(Context context) {
        super(context);
    }

    public void setOrders(ArrayList<OrderList> orders) {
        this.orders = orders;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list yields zero children, so there are no child rows to bind before orders are
        // set.
        if (orders == null) return 0;
        return orders != null ? orders.size() : 0;
    }

    @Override
    public int getGroupCount() {
        // Always one group, and the bind code ignores groupPosition.
        return 1;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    /**
     * With hasHeader and hasFooter false, the empty header and footer binders and the 0 layout ids
     * below are placeholders.
     */
    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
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
    public int getChildLayout(int groupPosition) {
        return IndexResources.Layout.search_no_notify_order_item;
    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, int childPosition) {
        final OrderList order = orders.get(childPosition);
        // Hidden on every bind, so rows in this list show no selection checkbox.
        holder.setVisible(IndexResources.Id.cb_search_order, View.GONE);
        LinearLayout llSearchItem = holder.get(IndexResources.Id.ll_search_item);
        TextView tvSearchOrderPhone = holder.get(IndexResources.Id.tv_search_order_phone);
        TextView tvSearchResend = holder.get(IndexResources.Id.tv_search_resend);
        // The resend view is relabelled with fixed text on every bind rather than from the order.
        tvSearchResend.setText("完善散单");
        holder.setText(IndexResources.Id.tv_search_express_name, order.getExpName());
        // Appending "" turns the status into a String for the switch; an unmatched value shows
        // "--".
        holder.setText(IndexResources.Id.tv_search_express_status, getExpressStatusText(order.getStatus() + ""));
        holder.setText(IndexResources.Id.tv_search_order_phone, StringUtils.dashIfBlank(order.getUserPhone()));
        // The phone text colour is reset on each bind so a recycled holder does not keep another
        // colour.
        holder.setTextColor(IndexResources.Id.tv_search_order_phone, mContext.getResources().getColor(IndexResources.color.base_text_color_black));
        // String concatenation prints "null" if the shelf code is null.
        holder.setText(IndexResources.Id.tv_search_shelfcode, "取件码: " + order.getShelfCode());
        holder.setText(IndexResources.Id.tv_search_order_id, order.getExpcode());

        tvSearchOrderPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userphone", order.getUserPhone());
                    // childPosition is the position captured when this row was bound, not looked
                    // up at click time.
                    phoneClickListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        tvSearchResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resendClickListener != null) {
                    // The resend Bundle carries six string fields: expId holds order.getId() while
                    // expressId holds order.getExpId(), and both numbers are converted with + "".
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    bundle.putString("expId", order.getId() + "");
                    bundle.putString("shelfCode", order.getShelfCode());
                    bundle.putString("userPhone", order.getUserPhone());
                    bundle.putString("expname", order.getExpName());
                    bundle.putString("expressId", order.getExpId() + "");
                    resendClickListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        llSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    layoutClickListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
    }

    /**
     * Maps a numeric status code, passed as a String, to its display label; any code not listed,
     * e.g. "999", keeps the default "--".
     */
    private String getExpressStatusText(String code) {
        String text = "--";
        switch (code) {
            case "120":
                text = "未到货";
                break;
            case "245":
                text = "待入库";
                break;
            case "122":
                text = "在库";
                break;
            case "126":
                text = "妥投签收";
                break;
            case "124":
                text = "派送中";
                break;
            case "125":
                text = "麦客配送中";
                break;
            case "246":
                text = "离库";
                break;
            case "128":
                text = "拒收在库";
                break;
            case "130":
                text = "拒收离库";
                break;
        }
        return text;
    }

    public void setResendClickListener(ViewItemClickListener resendClickListener) {
        this.resendClickListener = resendClickListener;
    }
}
