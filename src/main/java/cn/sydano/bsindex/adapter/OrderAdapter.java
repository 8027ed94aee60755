/*
 * Shows a list of parcel orders in a RecyclerView with one group and no header or footer, using
 * one search_order_item row per order. setOrders stores the list and the setters store click
 * callbacks; neither triggers a refresh. onBindChildViewHolder reads each order's status code, SMS
 * status and send type to choose texts, colors and enabled states, and then wires clicks to the
 * callbacks with a Bundle of order fields. The source string given to the constructor decides
 * whether the status-and-time line is shown. Three switch helpers turn status codes into display
 * labels.
 */
package cn.sydano.bsindex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.IndexResources;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

public class OrderAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Holds the caller's list by reference; binding indexes it by child position, so the count
     * reported to the RecyclerView must match this list.
     */
    private ArrayList<OrderList> orders;
    private ViewItemClickListener phoneListener;
    private ViewItemClickListener itemListener;
    private ViewItemClickListener resendListener;
    private ViewItemClickListener phoneEditListener;
    private Context context;
    private ViewItemClickListener updateListener;
    /**
     * Bind calls equals on this value, so it must be non-null; only "homefragment" hides the time
     * line.
     */
    private String source;

    public OrderAdapter(Context context, String source) {
        super(context);
        this.context = context;
        this.source = source;
    }

    public void setOrders(ArrayList<OrderList> orders) {
        this.orders = orders;
    }

    @Override
    public int getGroupCount() {
        // All orders live in this single group, so a child position maps directly to an index in
        // orders.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (orders == null) {
            return 0;
        }
        return orders == null ? 0 : orders.size();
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
        // Every row uses the same layout whatever its position.
        return IndexResources.Layout.search_order_item;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, final int childPosition) {
        // Because there is one group, childPosition is used as the list index with no offset.
        final OrderList order = orders.get(childPosition);
        CheckBox box = holder.get(IndexResources.Id.cb_search_order);
        View left = holder.get(IndexResources.Id.view_left_item);
        LinearLayout item = holder.get(IndexResources.Id.ll_search_item);
        TextView phone = holder.get(IndexResources.Id.tv_search_order_phone);
        TextView resend = holder.get(IndexResources.Id.tv_search_resend);
        TextView update = holder.get(IndexResources.Id.ictv_phone_edit);
        TextView returnStatus = holder.get(IndexResources.Id.tv_returnSignStatus);
        TextView backReason = holder.get(IndexResources.Id.tv_back_reason);
        IconTextView edit = holder.get(IndexResources.Id.ictv_edit_order_update);
        IconTextView sendMsg = holder.get(IndexResources.Id.ictv_order_send_msg);
        IconTextView sendSuccessType = holder.get(IndexResources.Id.ictv_send_img);
        // Visibility is reset first because recycled holders can keep GONE from an earlier order;
        // only the final else branch hides it again.
        sendSuccessType.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(order.getSendBackReason())) {
            backReason.setVisibility(View.GONE);
        } else {
            backReason.setVisibility(View.VISIBLE);
            backReason.setText(order.getSendBackReason());
        }
        // Send types 1 and 3 both show the dx icon in the base color, type 2 shows the wx icon in
        // its own color, and any other value hides the icon.
        if (order.getSendSuccessType() == 1) {
            sendSuccessType.setText(IndexResources.string.iconfont_dx);
            sendSuccessType.setTextColor(context.getResources().getColor(IndexResources.color.base_color));
        } else if (order.getSendSuccessType() == 2) {
            sendSuccessType.setText(IndexResources.string.iconfont_wx);
            sendSuccessType.setTextColor(context.getResources().getColor(IndexResources.color.color_22d2b4));
        } else if (order.getSendSuccessType() == 3) {
            sendSuccessType.setText(IndexResources.string.iconfont_dx);
            sendSuccessType.setTextColor(context.getResources().getColor(IndexResources.color.base_color));
        }else {
            sendSuccessType.setText(IndexResources.string.iconfont_dx);
            sendSuccessType.setVisibility(View.GONE);
        }
        // The second call wins, so the resend view ends hidden for every order. Later lines still
        // set its enabled state and background.
        resend.setVisibility(View.VISIBLE);
        resend.setVisibility(View.GONE);
        holder.setVisible(IndexResources.Id.ll_fz_send_msg, View.VISIBLE);
        // SMS status 2 shows the order's own result info instead of a label. Status 3 greys out
        // the send-message icon and disables it. Any other value gets its label from
        // getSmsStatusText; the int is turned into a string, so -1 becomes "-1" and matches that
        // case.
        if (2 == order.getSmsStatus()) {
            holder.setText(IndexResources.Id.tv_search_sms_status,  order.getResultInfo());
            sendMsg.setTextRightColor(mContext.getResources().getColor(IndexResources.color.base_color));
            sendMsg.setEnabled(true);
        } else if (3 == order.getSmsStatus()) {
            sendMsg.setEnabled(false);
            sendMsg.setTextRightColor(mContext.getResources().getColor(IndexResources.color.color_888888));
            holder.setText(IndexResources.Id.tv_search_sms_status, getSmsStatusText(order.getSmsStatus() + ""));
        } else {
            holder.setText(IndexResources.Id.tv_search_sms_status, getSmsStatusText(order.getSmsStatus() + ""));
            sendMsg.setTextRightColor(mContext.getResources().getColor(IndexResources.color.base_color));
            sendMsg.setEnabled(true);
        }
        // Outside "homefragment" the line reads short status, a colon and the upload time. If
        // dashIfBlank turns a blank upload time into "--", the creation time (or its own "--") is
        // shown instead. For example, status "124" with no upload time shows "派送: " followed by
        // the creation time.
        if (source.equals("homefragment")) {
            holder.setVisible(IndexResources.Id.tv_search_sgin_order_time, View.GONE);
        } else {
            String time = StringUtils.dashIfBlank(order.getUploadDtm());
            holder.setText(IndexResources.Id.tv_search_sgin_order_time, (getShortStatusText(order.getStatus())) + ": " + ("--".equals(time)?StringUtils.dashIfBlank(order.getCreateTime()):time));
        }
        if (TextUtils.isEmpty(order.getReturnSignStatus())) {
            returnStatus.setVisibility(View.GONE);
        } else {
            holder.setText(IndexResources.Id.tv_returnSignStatus, order.getReturnSignStatus());
            returnStatus.setVisibility(View.VISIBLE);
        }

        // Statuses 126 and 246 lock the whole row. The order is deselected in the model, so the
        // checkbox below is unchecked. Every control is disabled and the backgrounds turn grey.
        if ("126".equals(order.getStatus()) || "246".equals(order.getStatus())) {
            order.setSelected(false);
            resend.setEnabled(false);
            sendMsg.setEnabled(false);
            edit.setEnabled(false);
            resend.setBackground(mContext.getResources().getDrawable(IndexResources.drawable.login_button_unclick));
            sendMsg.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.color_eeeeee));
            item.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.color_eeeeee));
            edit.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.color_eeeeee));
            item.setEnabled(false);
            left.setEnabled(false);
            phone.setEnabled(false);
            update.setEnabled(false);
            holder.setText(IndexResources.Id.tv_search_express_status, getExpressStatusText(order.getStatus()));
        } else {
            // These enable calls are needed because a recycled holder may come from a locked row.
            edit.setEnabled(true);
            phone.setEnabled(true);
            update.setEnabled(true);
            edit.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.white));
            // An order that was resent, or has status 124, stays openable, but resend and
            // send-message are disabled. Its express status gets the delivery person's name and a
            // bullet in front, such as "name•派送中".
            if (order.isResend() || "124".equals(order.getStatus())) {
                resend.setEnabled(false);
                sendMsg.setEnabled(false);
                resend.setBackground(mContext.getResources().getDrawable(IndexResources.drawable.login_button_unclick));
                sendMsg.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.color_eeeeee));
                item.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.white));
                holder.setText(IndexResources.Id.tv_search_express_status, order.getDeliveryUname() + "•" + getExpressStatusText(order.getStatus()));
            } else {
                resend.setEnabled(true);
                // This overrides the earlier SMS-status branch, so SMS status 3 keeps the
                // send-message icon disabled even on an otherwise active row.
                sendMsg.setEnabled(3 != order.getSmsStatus());
                resend.setBackground(mContext.getResources().getDrawable(IndexResources.drawable.login_button));
                sendMsg.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.white));
                item.setBackgroundColor(mContext.getResources().getColor(IndexResources.color.white));
                holder.setText(IndexResources.Id.tv_search_express_status,getExpressStatusText(order.getStatus()));
            }
            // The row body and left strip respond only when the order has not been resent.
            item.setEnabled(!order.isResend());
            left.setEnabled(!order.isResend());
        }
        // The checkbox is display-only; its checked state mirrors order.isSelected, which the
        // locked branch may just have cleared.
        box.setEnabled(false);
        // An updated phone number is drawn in slateblue to set it apart.
        if (order.isUpdatePhone()) {
            phone.setTextColor(mContext.getResources().getColor(IndexResources.color.slateblue));
        } else {
            phone.setTextColor(mContext.getResources().getColor(IndexResources.color.base_color));
        }
        box.setChecked(order.isSelected());
        holder.setText(IndexResources.Id.tv_search_express_name, order.getExpName());
        // Fields are written on every bind so recycled rows never show a previous order's data.
        holder.setText(IndexResources.Id.tv_search_order_create_time, "入库: " + StringUtils.dashIfBlank(order.getCreateTime()));
        holder.setText(IndexResources.Id.tv_search_order_phone, order.getUserPhone());
        holder.setText(IndexResources.Id.tv_search_shelfcode, order.getShelfName() + " - " + StringUtils.dashIfBlank(order.getShelfCode()));
        holder.setText(IndexResources.Id.tv_search_order_id, order.getExpcode());
        // Click handlers are rebuilt on each bind and capture this order and childPosition. Each
        // handler checks its listener when clicked, not when bound.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    Bundle bundle = new Bundle();
                    // The edit bundle carries the order id and the expId as ints, plus the name,
                    // shelf, phone and code as strings.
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
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userphone", order.getUserPhone());
                    phoneListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resendListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    resendListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        // Send-message reports through resendListener with the same expcode-only bundle as the
        // resend button; the receiver can tell them apart only by the View passed.
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resendListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    resendListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        // The row body and the left strip both report to itemListener with the same bundle.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    itemListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("expcode", order.getExpcode());
                    itemListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEditListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userphone", order.getUserPhone());
                    // Under this key the phone-edit bundle puts the order id as a string, while
                    // the edit bundle puts getExpId as an int.
                    bundle.putString("expId", order.getId() + "");
                    phoneEditListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
    }

    /**
     * Maps an express status code to its full label; an unknown code gives "--". Switching on a
     * null string throws NullPointerException, so status must be non-null.
     */
    private String getExpressStatusText (String status) {
        String statusTxt = "--";
        switch (status) {
            case "120":
                statusTxt = "未到货";
                break;
            case "245":
                statusTxt = "待入库";
                break;
            case "122":
                statusTxt = "在库";
                break;
            case "126":
                statusTxt = "妥投签收";
                break;
            case "124":
                statusTxt = "派送中";
                break;
            case "125":
                statusTxt = "麦客配送中";
                break;
            case "246":
                statusTxt = "已退件";
                break;
            case "128":
                statusTxt = "拒收在库";
                break;
            case "130":
                statusTxt = "拒收离库";
                break;
            case "225":
                statusTxt = "滞留";
                break;
        }
        return statusTxt;
    }

    /**
     * Gives shorter labels for the same codes; the time line uses them, so "126" shows "签收" rather
     * than "妥投签收".
     */
    private String getShortStatusText (String status) {
        String statusTxt = "--";
        switch (status) {
            case "120":
                statusTxt = "未到货";
                break;
            case "245":
                statusTxt = "待入库";
                break;
            case "122":
                statusTxt = "在库";
                break;
            case "126":
                statusTxt = "签收";
                break;
            case "124":
                statusTxt = "派送";
                break;
            case "125":
                statusTxt = "麦客配送";
                break;
            case "246":
                statusTxt = "退件";
                break;
            case "128":
                statusTxt = "拒收在库";
                break;
            case "130":
                statusTxt = "拒收离库";
                break;
            case "225":
                statusTxt = "滞留";
                break;
        }
        return statusTxt;
    }

    /**
     * Both "-1" and "99" map to the same not-sent label. Any code outside the listed ones falls
     * back to "--".
     */
    private String getSmsStatusText (String status) {
        String statusTxt = "--";
        switch (status) {
            case "-1":
            case "99":
                statusTxt = "未发送";
                break;
            case "0":
                statusTxt = "发送中";
                break;
            case "1":
                statusTxt = "成功";
                break;
            case "2":
                statusTxt = "失败";
                break;
            case "3":
                statusTxt = "白名单";
                break;
        }
        return statusTxt;
    }

    /**
     * Listeners are read at click time, so setting them after the rows are bound still takes
     * effect.
     */
    public void setPhoneListener (ViewItemClickListener phoneListener) {
        this.phoneListener = phoneListener;
    }

    public void setItemListener (ViewItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setResendListener (ViewItemClickListener resendListener) {
        this.resendListener = resendListener;
    }

    public void setPhoneEditListener (ViewItemClickListener phoneEditListener) {
        this.phoneEditListener = phoneEditListener;
    }

    public void setUpdateListener(ViewItemClickListener updateListener) {
        this.updateListener = updateListener;
    }
}
