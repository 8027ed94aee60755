/*
 * Binds a one-group list of orders, with no header or footer, for a search screen; each child row
 * is taken straight from the orders list by position. Rows show a selectable checkbox, express
 * status, SMS status and entry and sign-off times. They wire phone, resend and whole-row taps to
 * three optional listeners set through the setters at the end. Rows are rebuilt from the order on
 * every bind, so per-row state such as the resend mark lives on the OrderList objects, not on the
 * views. setOrders stores the list without notifying, so the caller refreshes afterwards.
 */
package cn.sydano.bsindex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsindex.IndexResources;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

@Deprecated
public class SearchOrderAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Same reference the caller passed to setOrders; the resend handler writes to its elements.
     */
    ArrayList<OrderList> orders;
    private ViewItemClickListener phoneClickListener;
    private ViewItemClickListener layoutClickListener;
    private ViewItemClickListener resendClickListener;

    public SearchOrderAdapter(Context context) {
        super(context);
    }

    public void setOrders(ArrayList<OrderList> orders) {
        this.orders = orders;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list means zero rows.
        if (orders == null) return 0;
        return orders != null ? orders.size() : 0;
    }

    @Override
    public int getGroupCount() {
        // One group only, so child positions index orders directly.
        return 1;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    /**
     * No headers or footers, so the empty binders and 0 layout ids are placeholders.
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
        return IndexResources.Layout.search_order_item;
    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, int childPosition) {
        // groupPosition is ignored because getGroupCount() always reports a single group.
        final OrderList order = orders.get(childPosition);
        CheckBox cbSearchOrder = holder.get(IndexResources.Id.cb_search_order);
        LinearLayout llSearchItem = holder.get(IndexResources.Id.ll_search_item);
        TextView tvSearchOrderPhone = holder.get(IndexResources.Id.tv_search_order_phone);
        TextView tvSearchResend = holder.get(IndexResources.Id.tv_search_resend);
        // Signed-for orders (status 126) cannot be selected
        if ("126".equals(order.getStatus())) {
            // Both branches set the state because holders are recycled; without the else, a row
            // reusing a disabled checkbox would stay disabled.
            cbSearchOrder.setEnabled(false);
        } else {
            cbSearchOrder.setEnabled(true);
        }
        // Reading isResend on every bind keeps a tapped row's resend view disabled after it
        // scrolls away and is rebound.
        tvSearchResend.setEnabled(!order.isResend());
        // Checked state is restored from the order on each bind so a recycled checkbox does not
        // show another row's selection.
        cbSearchOrder.setChecked(order.isSelected());
        holder.setText(IndexResources.Id.tv_search_express_name, order.getExpName());
        // The status goes to the switch unconverted here, unlike the SMS status below, which is
        // appended to "".
        holder.setText(IndexResources.Id.tv_search_express_status, getExpressStatusText(order.getStatus()));
        holder.setText(IndexResources.Id.tv_search_order_phone, order.getUserPhone());
        holder.setText(IndexResources.Id.tv_search_shelfcode, "取货码: " + order.getShelfCode());
        holder.setText(IndexResources.Id.tv_search_order_id, order.getExpcode());
        // Entry and sign-off times are concatenated with prefixes, so a null time prints as
        // "null".
        holder.setText(IndexResources.Id.tv_search_order_create_time, "入库: " + order.getCreateTime());
        holder.setText(IndexResources.Id.tv_search_sgin_order_time, "签收: " + order.getSignDtm());
        // For example, smsStatus -1 becomes "-1" and matches the last case in getSmsStatusText.
        holder.setText(IndexResources.Id.tv_search_sms_status, getSmsStatusText(order.getSmsStatus() + ""));

        tvSearchOrderPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userphone", order.getUserPhone());
                    // The Bundle key is lower-case "userphone"; listeners must read that exact
                    // key.
                    phoneClickListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        tvSearchResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resendClickListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    resendClickListener.onItemClick(v, childPosition, bundle);
                    // The resend button is disabled only when a listener took the tap; with no
                    // listener set it stays enabled. The order keeps the mark for later binds.
                    order.setResend(true);
                    tvSearchResend.setEnabled(false);
                }
            }
        });
        // Whole-row taps pass only the express code.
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

    /**
     * Same fallback pattern as the express status: codes 0, 1, 2 and -1 have labels, and anything
     * else shows "--".
     */
    private String getSmsStatusText(String code) {
        String text = "--";
        switch (code) {
            case "0":
                text = "已发送";
                break;
            case "1":
                text = "成功";
                break;
            case "2":
                text = "失败";
                break;
            case "-1":
                text = "未发送";
                break;
        }
        return text;
    }

    /**
     * Setters replace any earlier listener; the click handlers read these fields when tapped, so a
     * listener set after binding still receives taps on rows already shown.
     */
    public void setPhoneClickListener(ViewItemClickListener phoneClickListener) {
        this.phoneClickListener = phoneClickListener;
    }

    public void setLayoutClickListener(ViewItemClickListener layoutClickListener) {
        this.layoutClickListener = layoutClickListener;
    }

    public void setResendClickListener(ViewItemClickListener resendClickListener) {
        this.resendClickListener = resendClickListener;
    }
}
