/*
 * Feeds the home navigation grid as a single group with no header or footer, one child per
 * HomeNavItem. Binding a child sets its title and icon text from the item's resource ids and sizes
 * its tile from the screen width. A tap on the tile forwards the child position and a new Bundle
 * to the listener given through setItemClickListener.
 */
package com.selravio.fz.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.utils.DisplayUtils;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.selravio.fz.R;
import com.selravio.fz.model.HomeNavItem;

import java.util.ArrayList;

public class HomeNavAdapter extends GroupedRecyclerViewAdapter {
    /**
     * The caller's own list is kept, not a copy, and child positions index straight into it.
     */
    private ArrayList<HomeNavItem> items;
    private ViewItemClickListener itemClickListener;
    private Context context;

    public HomeNavAdapter(Context context, ArrayList<HomeNavItem> items) {
        super(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list yields an empty grid instead of a crash.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, int position) {
        // Three columns: the title area is as tall as a third of (screen width - 40dp)
        int itemWidth = (DisplayUtils.getScreenWidth(this.context) - DisplayUtils.dp2px(this.context, 40.0F)) / 3;
        LinearLayout titleBg = holder.get(R.id.ll_home_nav_title_bg);
        LinearLayout.LayoutParams titleBgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemWidth);
        // 5 dp on each side and 15 dp above separate the tiles; the layout params are rebuilt on
        // every bind.
        titleBgParams.leftMargin = titleBgParams.rightMargin = DisplayUtils.dp2px(this.context, 5.0F);
        titleBgParams.topMargin = DisplayUtils.dp2px(this.context, 15.0F);
        titleBg.setLayoutParams(titleBgParams);
        holder.setText(R.id.tv_home_nav_item_title, items.get(position).getTitleRes());
        holder.setText(R.id.ictv_home_nav_item_icon, items.get(position).getIconRes());
        titleBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set a tap does nothing; each tap gets its own empty Bundle, so
                // keys the listener adds do not carry over to later taps.
                if (null != itemClickListener) {
                    Bundle bundle = new Bundle();
                    itemClickListener.onItemClick(v, position, bundle);
                }
            }
        });
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public int getChildLayout(int viewType) {
        // Headers and footers are turned off above, so only this child layout is inflated and the
        // header and footer layouts return 0.
        return R.layout.home_nav_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return 0;
    }

    public void setItemClickListener(ViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
