/*
 * Shows SMS template items in a RecyclerView as the child rows of a single group with no header or
 * footer, on top of the grouped adapter library. setSmsModels only swaps the list reference that
 * getChildrenCount and onBindChildViewHolder read, and it does not notify the view, so callers
 * must refresh the adapter themselves. Each row shows the template name and content and a usage
 * label whose text, colour and enabled state follow getIsUsed. Tapping that label hands the row's
 * SmsModelInfo to whichever click listener was registered last.
 */
package cn.sydano.bsmine.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsmine.R;
import cn.sydano.bsmine.model.SmsModelResp;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SmsModelAdapter extends GroupedRecyclerViewAdapter {

    private Context context;
    private String TAG = "SmsModelAdapter";
    /**
     * Starts as an empty list rather than null. setSmsModels may still store null, and
     * getChildrenCount then reports zero rows.
     */
    private List<SmsModelResp.SmsModelInfo> smsModels = new ArrayList<>();


    public SmsModelAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to it show up
     * here, but only after the RecyclerView is told to refresh.
     */
    public void setSmsModels(List<SmsModelResp.SmsModelInfo> smsModels) {
        this.smsModels = smsModels;
    }

    @Override
    public int getGroupCount() {
        // With one group, childPosition in onBindChildViewHolder indexes smsModels directly.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Because getGroupCount() always returns 1, every row comes from this one list and groupPosition plays
        // no part.
        return smsModels == null?0:smsModels.size();
    }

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
        // Every row inflates this layout, and binding looks up sms_model_name, sms_model_content
        // and sms_model_sy in it.
        return R.layout.adapter_sms_model_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        Log.e( TAG, "onBindChildViewHolder - "+smsModels.get(childPosition).getContent());
        Log.e( TAG, "onBindChildViewHolder - "+smsModels.get(childPosition).getIsUsed());
        holder.setText(R.id.sms_model_name,smsModels.get(childPosition).getTemplateName());
        holder.setText(R.id.sms_model_content,smsModels.get(childPosition).getContent());
        TextView view = holder.get(R.id.sms_model_sy);
        // Only the value 1 counts as used: the label shows sms_sy in black and is disabled. Any
        // other value, for example 0, shows sms_w_sy in base_color and leaves the label enabled.
        if (smsModels.get(childPosition).getIsUsed() == 1){
            view.setText(context.getResources().getString(R.string.sms_sy));
            view.setTextColor(context.getResources().getColor(R.color.black));
            view.setEnabled(false);
        }else {
            view.setText(context.getResources().getString(R.string.sms_w_sy));
            view.setTextColor(context.getResources().getColor(R.color.base_color));
            view.setEnabled(true);
        }
        // The listener is set again on every bind, so a recycled view carries the childPosition of
        // its current row. clickListener is read at tap time, so a listener registered after
        // binding still receives the click.
        holder.get(R.id.sms_model_sy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onItemClick(v,smsModels.get(childPosition));
                }
            }
        });
    }

    /**
     * setListener and setClickListener both write clickListener, so whichever is called last
     * decides who receives clicks.
     */
    public void setListener(OnSmsModelClickListener listener) {
        this.clickListener = listener;
    }

    private OnSmsModelClickListener listener;
    private OnSmsModelClickListener clickListener;
    public void setClickListener(OnSmsModelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the tapped label view and the SmsModelInfo of the row it belongs to.
     */
    public interface OnSmsModelClickListener{
        void onItemClick(View v, SmsModelResp.SmsModelInfo smsModelInfo);
    }
}
