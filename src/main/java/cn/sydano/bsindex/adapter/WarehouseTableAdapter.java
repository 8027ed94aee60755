/*
 * Supplies the views for a spreadsheet-style panel: a fixed top-left label, a top header row of
 * ValueHolder titles with optional totals, a left header column of TextPair titles, and a grid of
 * String cells. The constructor computes one shared column width that both top headers and cells
 * use, so their columns line up; 0 means the width from the layout file is kept. Each bind method
 * fetches its item through the inherited getters and returns early on a mismatched holder or a
 * null item. Every cell carries its text as its tag and shares the single click listener passed
 * in.
 */
package cn.sydano.bsindex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsexcel.BaseExcelPanelAdapter;
import cn.sydano.bsindex.IndexResources;
import cn.sydano.bsindex.model.TextPair;
import cn.sydano.bsindex.model.ValueHolder;

public class WarehouseTableAdapter extends BaseExcelPanelAdapter<ValueHolder, TextPair, String> {
    /**
     * Pixel width for top headers and cells; it stays 0 on narrow screens.
     */
    private int columnWidth = 0;
    private Context context;
    private View.OnClickListener clickListener;

    public WarehouseTableAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // On wide screens, spread the five columns over the width left beside the header column
        if (screenWidth > DisplayUtils.dp2px(context, 367.0F)) {
            columnWidth = (screenWidth - DisplayUtils.dp2px(context, 111.0F)) / 5;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(IndexResources.Layout.warehous_normal_cell, parent, false);
        // The width is set only when computed, and the 45 dp height is applied together with it,
        // so on narrow screens both come from the layout file.
        if (columnWidth != 0) layout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, DisplayUtils.dp2px(context, 45.0F)));
        return new CellViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int xPosition, int yPosition) {
        String number = getMajorItem(xPosition, yPosition);
        // Skips binding when the holder is another type or the item is null, leaving the view as
        // it was.
        if (holder == null || !(holder instanceof WarehouseTableAdapter.CellViewHolder)||number==null)
            return;
        WarehouseTableAdapter.CellViewHolder newHolder = (WarehouseTableAdapter.CellViewHolder) holder;
        // The cell text is stored as the tag so the shared clickListener can tell which cell was
        // tapped from the View alone.
        newHolder.containerView.setTag(number);
        newHolder.containerView.setOnClickListener(clickListener);
        // Rows alternate by yPosition: even rows are white and odd rows use the grey colour.
        if (yPosition%2==0){
            newHolder.containerView.setBackgroundColor(context.getResources().getColor(IndexResources.color.white));
        }else{
            newHolder.containerView.setBackgroundColor(context.getResources().getColor(IndexResources.color.color_f0f0f0));
        }
        newHolder.numberView.setText(number);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(IndexResources.Layout.warehous_top_header_item, parent, false);
        if (columnWidth != 0) layout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, DisplayUtils.dp2px(context, 45.0F)));
        return new TopHeaderViewHolder(layout);
    }

    @Override
    public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int xPosition) {
        ValueHolder columnHead = getTopItem(xPosition);
        if (holder == null || !(holder instanceof WarehouseTableAdapter.TopHeaderViewHolder)||columnHead==null)
            return;
        WarehouseTableAdapter.TopHeaderViewHolder newHolder = (WarehouseTableAdapter.TopHeaderViewHolder) holder;
        newHolder.titleView.setText(columnHead.getValue());
        // Totals are shown only when exactly five are present, one per column, so xPosition 0 to 4
        // indexes them; e.g. 12 shows as "(12)". Otherwise the total view is not touched.
        if (totalNums!=null&&totalNums.size()==5){
            newHolder.totalView.setText("("+totalNums.get(xPosition)+")");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(IndexResources.Layout.warehous_left_header_item, parent, false);
        return new WarehouseTableAdapter.LeftHeaderViewHolder(layout);
    }

    @Override
    public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int yPosition) {
        TextPair rowHead = getLeftItem(yPosition);
        if (holder == null || !(holder instanceof WarehouseTableAdapter.LeftHeaderViewHolder)||rowHead==null)
            return;
        WarehouseTableAdapter.LeftHeaderViewHolder newHolder = (WarehouseTableAdapter.LeftHeaderViewHolder) holder;
        newHolder.subtitleView.setText(rowHead.getSecond());
        newHolder.titleView.setText(rowHead.getFirst());
        // Reapplying the root's own layout params makes the view request a new layout.
        ViewGroup.LayoutParams layoutParams = newHolder.rootView.getLayoutParams();
        newHolder.rootView.setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateTopLeftView() {
        // Inflated with a null parent, so layout params declared on the file's root element are
        // not applied.
        View view = LayoutInflater.from(context).inflate(IndexResources.Layout.warehous_left_top_item, null);
        ((TextView) view.findViewById(IndexResources.Id.tv_table_left_top_title)).setText("时间");
        ((TextView) view.findViewById(IndexResources.Id.tv_table_left_top_title2)).setText("快递\n公司");
        return view;
    }


    static class LeftHeaderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView subtitleView;

        public LeftHeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(IndexResources.Id.root);
            titleView = itemView.findViewById(IndexResources.Id.tv_table_left_title);
            subtitleView = itemView.findViewById(IndexResources.Id.tv_table_left_title2);
        }
    }

    static class TopHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView totalView;

        public TopHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IndexResources.Id.tv_table_header_title);
            totalView = itemView.findViewById(IndexResources.Id.tv_total_num);
        }
    }

    static class CellViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberView;
        public final LinearLayout containerView;

        public CellViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(IndexResources.Id.tv_cell_num);
            containerView = itemView.findViewById(IndexResources.Id.pms_cell_container);
        }
    }
}
