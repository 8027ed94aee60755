/*
 * Binds a flat list of parcel orders into a grouped RecyclerView adapter with one group, no
 * headers or footers, and one child row per order. The caller hands in the list through
 * setOrderList and up to four click callbacks through their setters. onBindChildViewHolder reads
 * the order at the child position, fills the row's texts, icons and colours, enables or disables
 * controls by the order's status codes, and attaches click handlers. Each handler passes the
 * clicked view, the child position and a Bundle of order fields to its callback, so all actions on
 * an order happen outside this class.
 */
package app.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.app.R;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.weight.iconfont.IconTextView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

public class OrderListAdapter extends GroupedRecyclerViewAdapter {

    private Context context;
    /**
     * Holds the caller's list by reference. getChildrenCount and onBindChildViewHolder index
     * straight into it, so changes to that list appear on the next bind.
     */
    private ArrayList<OrderList> orderList;
    /**
     * Any of the four callbacks may stay null. Every click handler checks for null before calling,
     * so an unset callback makes that click do nothing.
     */
    private ViewItemClickListener phoneListener;
    private ViewItemClickListener itemListener;
    private ViewItemClickListener sendMsgListener;
    private ViewItemClickListener updateListener;
    public OrderListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setOrderList(ArrayList<OrderList> orderList) {
        this.orderList = orderList;
    }

    @Override
    public int getGroupCount() {
        // All orders sit in this one group. onBindChildViewHolder ignores groupPosition and uses
        // childPosition alone as the list index.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list yields zero rows, so no row is bound before setOrderList has supplied data.
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // hasHeader and hasFooter both return false, so the layout id 0 returned below and the
        // empty header and footer bind methods have no rows to serve.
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
    public int getChildLayout(int viewType) {
        // Every row uses this one layout whatever its view type, so every id looked up in
        // onBindChildViewHolder has to exist in it.
        return R.layout.fragment_notice_item;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, final int groupPosition, final int childPosition) {
        // Rows are recycled, so visibility, colour and enabled state are set on every path below.
        // Otherwise one order's look would carry over into the next order bound to the same views.
        final OrderList order = orderList.get(childPosition);

        CheckBox cb_search_order = holder.get(R.id.cb_search_order);
        View view_left_item = holder.get(R.id.view_left_item);
        IconTextView ictv_edit_order_update = holder.get(R.id.ictv_edit_order_update);
        IconTextView ictv_order_send_msg = holder.get(R.id.ictv_order_send_msg);
        TextView tv_search_sgin_order_time = holder.get(R.id.tv_search_sgin_order_time);
        TextView tv_returnSignStatus = holder.get(R.id.tv_returnSignStatus);
        LinearLayout ll_item = holder.get(R.id.ll_item);
        LinearLayout ll_search_item = holder.get(R.id.ll_search_item);
        // The sign-status label is hidden when the value is null or empty and shown otherwise; its
        // text is set in both cases.
        if (TextUtils.isEmpty(order.getReturnSignStatus())){
            tv_returnSignStatus.setVisibility(View.GONE);
        }else {
            tv_returnSignStatus.setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.tv_returnSignStatus, order.getReturnSignStatus());

        // The in-stock time view is hidden on every bind, even though its text is still filled in
        // further down.
        tv_search_sgin_order_time.setVisibility(View.GONE);
        TextView tv_search_order_phone = holder.get(R.id.tv_search_order_phone);
        IconTextView ictv_send_img = holder.get(R.id.ictv_send_img);
        // The icon depends on getSendSuccessType. A value of 2 gives the wx icon in color_22d2b4.
        // Values 1 and 3 both give the dx icon in base_color. Any other value gives the dx icon in
        // white.
        if (order.getSendSuccessType() == 1) {
            ictv_send_img.setText(R.string.iconfont_dx);
            ictv_send_img.setTextColor(context.getResources().getColor(R.color.base_color));
        } else if (order.getSendSuccessType() == 2) {
            ictv_send_img.setText(R.string.iconfont_wx);
            ictv_send_img.setTextColor(context.getResources().getColor(R.color.color_22d2b4));
        }else if(order.getSendSuccessType() == 3){
            ictv_send_img.setText(R.string.iconfont_dx);
            ictv_send_img.setTextColor(context.getResources().getColor(R.color.base_color));
        }else {
            ictv_send_img.setText(R.string.iconfont_dx);
            ictv_send_img.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The phone number is drawn in slateblue when isUpdatePhone is true and in base_color
        // otherwise.
        if (order.isUpdatePhone()) {
            tv_search_order_phone.setTextColor(context.getResources().getColor(R.color.slateblue));
        } else {
            tv_search_order_phone.setTextColor(context.getResources().getColor(R.color.base_color));
        }
        cb_search_order.setChecked(order.isSelected());
        holder.setText(R.id.tv_search_express_name, order.getExpName());
        holder.setText(R.id.tv_search_order_phone, order.getUserPhone());
        // Shelf name and code are joined with a spaced dash: a name A and a code 12 display as "A
        // - 12".
        holder.setText(R.id.tv_search_shelfcode, order.getShelfName() + " - " + order.getShelfCode());
        holder.setText(R.id.tv_search_order_id, order.getExpcode());
        // getStatusText shows "--" for any status code it does not list.
        holder.setText(R.id.tv_ExpStatus, getStatusText(order.getStatus()));
        holder.setText(R.id.tv_search_order_create_time, "入库:" + order.getCreateTime());
        holder.setText(R.id.tv_search_sgin_order_time, "在库:" + order.getSignDtm());
        // For SMS status 2 the row shows the order's own result text instead of the mapped label.
        // Status 3 disables the send icon and greys its right-hand text. Any other value shows the
        // mapped label with the icon enabled. The status block below runs afterwards and can
        // change the icon's enabled state again.
        if (2 == order.getSmsStatus()) {
            holder.setText(R.id.tv_search_express_status, order.getResultInfo());
            ictv_order_send_msg.setTextRightColor(context.getResources().getColor(R.color.base_color));
            ictv_order_send_msg.setEnabled(true);
        } else if (3 == order.getSmsStatus()) {
            ictv_order_send_msg.setEnabled(false);
            ictv_order_send_msg.setTextRightColor(context.getResources().getColor(R.color.color_888888));
            holder.setText(R.id.tv_search_express_status, getSmsStatusText(order.getSmsStatus() + ""));
        } else {
            holder.setText(R.id.tv_search_express_status, getSmsStatusText(order.getSmsStatus() + ""));
            ictv_order_send_msg.setTextRightColor(context.getResources().getColor(R.color.base_color));
            ictv_order_send_msg.setEnabled(true);
        }
        // 已签收/已退件 禁止编辑、修改操作
        if ("126".equals(order.getStatus()) || "246".equals(order.getStatus())){
            // This runs after the SMS block, so for codes 126 and 246 it disables the send icon
            // even when the SMS branch enabled it. It also disables the row, checkbox and edit
            // icon and turns both backgrounds color_eeeeee.
            ll_search_item.setEnabled(false);
            cb_search_order.setEnabled(false);
            ll_item.setEnabled(false);
            ictv_order_send_msg.setEnabled(false);
            ictv_edit_order_update.setEnabled(false);
            ictv_edit_order_update.setBackgroundColor(context.getResources().getColor(R.color.color_eeeeee));
            ll_search_item.setBackgroundColor(context.getResources().getColor(R.color.color_eeeeee));
        }else if ("124".equals(order.getStatus())){
            // 派送中的只能修改，不能勾选和发送短信
            ll_search_item.setEnabled(true);
            // For code 124, ll_search_item stays enabled but gets the grey background. The
            // checkbox, ll_item and send icon are disabled, which leaves the edit icon as the only
            // active control.
            cb_search_order.setEnabled(false);
            ll_item.setEnabled(false);
            ictv_order_send_msg.setEnabled(false);
            ictv_edit_order_update.setEnabled(true);
            ictv_edit_order_update.setBackgroundColor(context.getResources().getColor(R.color.white));
            ll_search_item.setBackgroundColor(context.getResources().getColor(R.color.color_eeeeee));
        }else {
            // Every other code re-enables all controls and restores white backgrounds. This clears
            // state left by a 126, 246 or 124 order in a recycled row. It also re-enables the send
            // icon after the SMS status 3 branch above disabled it.
            ll_search_item.setEnabled(true);
            cb_search_order.setEnabled(true);
            ll_item.setEnabled(true);
            ictv_order_send_msg.setEnabled(true);
            ictv_edit_order_update.setEnabled(true);
            ictv_edit_order_update.setBackgroundColor(context.getResources().getColor(R.color.white));
            ll_search_item.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // Each handler captures the order and childPosition from this bind and is replaced on
        // every rebind. A click therefore reports the position the row had when it was last bound.
        tv_search_order_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != phoneListener) {
                    Bundle bundle = new Bundle();
                    // The phone callback receives only the phone number, under the key userphone.
                    bundle.putString("userphone", order.getUserPhone());
                    phoneListener.onItemClick(v, childPosition, bundle);
                }

            }
        });
        //快递被勾选
        cb_search_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    Bundle bundle = new Bundle();
                    // The checkbox and the row both go to itemListener with the same expcode
                    // bundle, so the callback can tell them apart only by the view argument. The
                    // adapter does not write the new checked state back to the order; on the next
                    // bind the box is reset from isSelected.
                    bundle.putString("expcode", order.getExpcode());
                    itemListener.onItemClick(v, childPosition, bundle);
                }

            }
        });
        //父类快递列表
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemListener) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    itemListener.onItemClick(v, childPosition, bundle);
                }

            }
        });
        //修改
        ictv_edit_order_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != updateListener) {
                    Bundle bundle = new Bundle();
                    // The update callback gets orderId and expId as ints, and expName, shelfCode,
                    // userphone and expcode as strings.
                    bundle.putInt("orderId", order.getId());
                    bundle.putString("expName", order.getExpName());
                    bundle.putInt("expId", order.getExpId());
                    bundle.putString("shelfCode", order.getShelfCode());
                    bundle.putString("userphone", order.getUserPhone());
                    bundle.putString("expcode", order.getExpcode());
                    updateListener.onItemClick(v, childPosition, bundle);


                }

            }
        });
        //发送短信
        ictv_order_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != sendMsgListener) {
                    // The send callback gets a null Bundle, so the position is the only reference
                    // to the order it receives.
                    sendMsgListener.onItemClick(v, childPosition, null);
                }
            }
        });


    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    private String getStatusText(String status) {
        // Codes not in the switch keep "--". The status must not be null, because a switch on a
        // null String throws NullPointerException.
        String statusText = "--";
        switch (status) {
            case "120":
                statusText = "未到货";
                break;
            case "245":
                statusText = "待入库";
                break;
            case "122":
                statusText = "在库";
                break;
            case "126":
                statusText = "妥投签收";
                break;
            case "124":
                statusText = "派送中";
                break;
            case "125":
                statusText = "麦客配送中";
                break;
            case "246":
                statusText = "已退件";
                break;
            case "128":
                statusText = "拒收在库";
                break;
            case "130":
                statusText = "拒收离库";
                break;
            case "225":
                statusText = "滞留";
                break;
        }
        return statusText;
    }

    private String getSmsStatusText(String smsStatus) {
        // Callers pass the int SMS status converted to a string, so 0 arrives as "0". The codes 99
        // and -1 and any unlisted code all give the default label set on this line.
        String statusText = "未发送";
        switch (smsStatus) {
            case "99":
            case "-1":
                statusText = "未发送";
                break;
            case "0":
                statusText = "发送中";
                break;
            case "1":
                statusText = "成功";
                break;
            case "2":
                statusText = "失败";
                break;
            case "3":
                statusText = "白名单";
                break;
        }
        return statusText;
    }


    /**
     * Listeners are read when a click happens, not at bind time, so setting one after rows are on
     * screen still takes effect without a rebind.
     */
    public void setPhoneListener(ViewItemClickListener phoneListener) {
        this.phoneListener = phoneListener;
    }

    public void setItemListener(ViewItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSendMsgListener(ViewItemClickListener sendMsgListener) {
        this.sendMsgListener = sendMsgListener;
    }

    public void setUpdateListener(ViewItemClickListener updateListener) {
        this.updateListener = updateListener;
    }

}
