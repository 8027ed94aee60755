/*
 * Backs an AdapterView list of courier companies, each item carrying a selected flag. getView
 * reuses convertView through a tagged holder, loads each logo with Glide, and shows the flag on a
 * SwitchButton. A tap on the row toggles the flag and the switch sets it. Both write straight into
 * the shared ExpressInfo list and then refresh. getExpresses returns that same list, so callers
 * can read the selections.
 */
package cn.sydano.bsmine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydano.bsbase.core.ApiHost;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.weight.SwitchButton;
import cn.sydano.bsmine.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ExpressAdapter extends BaseAdapter {

    Context context;
    ArrayList<ExpressInfo> expresses;

    /**
     * Stores the reference only. getCount treats a null list as empty.
     */
    public void setExpresses(ArrayList<ExpressInfo> expresses) {
        this.expresses = expresses;
    }

    public ExpressAdapter(Context context) {
        this.context =context;
    }

    @Override
    public int getCount() {
        return expresses == null?0:expresses.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public Object getItem(int position) {
        // Unlike getCount, this method expects expresses to be non-null.
        return expresses.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ExpressViewHolder viewHolder;
        // Holder pattern: a new row is inflated and its views are cached in a tag, and a recycled
        // row reads the cached holder back from its tag.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.adapter_express_item, null);
            viewHolder = new ExpressViewHolder();
            viewHolder.itemLayout = convertView.findViewById(R.id.ll_exp_list_item);
            viewHolder.expressImage = convertView.findViewById(R.id.iv_exp_item);
            viewHolder.expressName = convertView.findViewById(R.id.tv_expName_item);
            viewHolder.selectSwitch = convertView.findViewById(R.id.isw_switch_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExpressViewHolder) convertView.getTag();
        }
        // The listeners are set again on every call because convertView may have been recycled
        // from another position. Each listener captures this call's position.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model flag and then redraws. The next getView pushes the new state
                // into the switch through setCheck.
                boolean selected = expresses.get(position).isSelect();
                expresses.get(position).setSelect(!selected);
                notifyDataSetChanged();
            }
        });

        expresses.get(position).getExpName().equals("黄马甲");
        RequestOptions options = RequestOptions
                .errorOf(context.getResources().getDrawable(R.drawable.default_exp_img))
                .placeholder(context.getResources().getDrawable(R.drawable.default_exp_img));
        // The item's image path is appended to the backend's base URL; the default image shows
        // while loading and on error.
        Glide.with(context).load(ApiHost.getBaseUrl()+expresses.get(position).getExpImage())
                .apply(options)
                .into(viewHolder.expressImage);
        viewHolder.expressName.setText(expresses.get(position).getExpName());
        // The switch state always mirrors the model's flag for this position, even on a recycled
        // row.
        viewHolder.selectSwitch.setCheck(expresses.get(position).isSelect());
        viewHolder.selectSwitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean CheckState) {
                // The switch writes its new state directly into the model, so getExpresses
                // reflects it right away.
                expresses.get(position).setSelect(CheckState);
                notifyDataSetChanged();
            }
        });
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public ArrayList<ExpressInfo> getExpresses() {
        return expresses;
    }

    private class ExpressViewHolder {
        private RelativeLayout itemLayout;
        private ImageView expressImage;
        private TextView expressName;
        private SwitchButton selectSwitch;

    }
}
