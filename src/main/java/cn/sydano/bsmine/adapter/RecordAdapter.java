/*
 * Binds consumption records to RecyclerView rows with the same row layout and the same typed
 * inflate/bind delegation as ChargeRecordAdapter. Each row shows the consumption type, item count,
 * amount and creation date from the RecordModel at that position.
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
import cn.sydano.bsmine.model.RecordModel;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecordModel> records;

    /**
     * Stores the reference only. getItemCount reads records.size() directly, so a list must be set
     * before the RecyclerView lays out.
     */
    public void setRecords(List<RecordModel> records) {
        this.records = records;
    }


    public RecordAdapter(Context context) {
        this.context = context;
    }

    public RecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_record_item, parent,
                false);
        return new RecordViewHolder(v);
    }

    public void bindViewHolder(RecordViewHolder holder, int position) {
        RecordModel item  = records.get(position);
        //消费类型,0:CRM,1:短信
        if(item.getConsumeFlag().equals("0")){
            holder.typeView.setText("CRM");
        }else if(item.getConsumeFlag().equals("1")){
            holder.typeView.setText("短信");
        }
        // Appends the 条 unit to the count, so a count of 5 shows as "5条".
        holder.countView.setText(item.getConsumeCount()+"条");
        // Uses three decimals in the default locale, so an amount of 0.05 shows as "￥0.050".
        String amount = String.format("%.3f", item.getConsumeAmount());
        holder.amountView.setText("￥"+amount);
        holder.dateView.setText(DateUtils.formatTime("yyyy-MM-dd",Long.valueOf(item.getCreateTime())));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecordViewHolder)holder, position);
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
     * Caches the four row TextViews once per inflated row.
     */
    public class RecordViewHolder
            extends RecyclerView.ViewHolder {
        private TextView typeView;
        private TextView countView;
        private TextView amountView;
        private TextView dateView;

        public RecordViewHolder(View view) {
            super(view);
            typeView = view.findViewById(R.id.tv_name);
            countView = view.findViewById(R.id.tv_count);
            amountView = view.findViewById(R.id.tv_money);
            dateView = view.findViewById(R.id.tv_date);
        }

    }

}
