/*
 * Binds a list of recharge records to RecyclerView rows. The list is handed in through setRecords.
 * onCreateViewHolder and onBindViewHolder cast and delegate to the typed inflateViewHolder and
 * bindViewHolder, which fill each row with a payment-channel label, an amount and a date. The row
 * layout, activity_record_item, is the same one RecordAdapter uses.
 */
package cn.sydano.bsmine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sydano.bsbase.utils.DateUtils;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.model.ChargeRecordModel;

import java.util.List;

public class ChargeRecordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ChargeRecordModel> records;

    /**
     * Only the reference is stored. The caller must trigger a refresh itself, and must set a list
     * before the RecyclerView asks getItemCount, which reads records.size() directly.
     */
    public void setRecords(List<ChargeRecordModel> records) {
        this.records = records;
    }

    public ChargeRecordAdapter(Context context) {
        this.context = context;
    }

    public ChargeRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_record_item, parent,
                false);
        return new ChargeRecordViewHolder(v);
    }

    public void bindViewHolder(ChargeRecordViewHolder holder, int position) {
        ChargeRecordModel item  = records.get(position);
        // payWay codes 1 to 4 choose the Alipay, WeChat, gift and offline labels. Any other code
        // sets no text, so a recycled holder keeps whatever label it showed before.
        if(item.getPayWay() == 1){
            holder.payWayView.setText("支付宝充值");
        }else if(item.getPayWay() == 2){
            holder.payWayView.setText("微信充值");
        }else if(item.getPayWay() == 3){
            holder.payWayView.setText("赠送充值");
        }else if(item.getPayWay() == 4){
            holder.payWayView.setText("线下充值");
        }
        // The shared layout's count column is made INVISIBLE rather than GONE, so it still takes
        // up its space in the row.
        holder.countView.setVisibility(View.INVISIBLE);
        // Formats with three decimals in the device's default locale, so an amount of 12.5 is
        // shown as "￥12.500".
        String amount = String.format("%.3f", item.getAmount());
        holder.amountView.setText("￥"+amount);
        // optTime goes to DateUtils.formatTime as a Long with the pattern yyyy-MM-dd, so only the
        // date part is displayed.
        holder.dateView.setText(DateUtils.formatTime("yyyy-MM-dd",Long.valueOf(item.getOptTime())));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChargeRecordViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so rebinding a recycled row does not
     * search the view tree again.
     */
    public class ChargeRecordViewHolder
            extends RecyclerView.ViewHolder {
        private TextView payWayView;
        private TextView countView;
        private TextView amountView;
        private TextView dateView;

        public ChargeRecordViewHolder(View view) {
            super(view);
            payWayView = view.findViewById(R.id.tv_name);
            countView = view.findViewById(R.id.tv_count);
            amountView = view.findViewById(R.id.tv_money);
            dateView = view.findViewById(R.id.tv_date);
        }

    }

}
