/*
 * Feeds a one-group GroupedRecyclerViewAdapter with menu rows built from two parallel lists of
 * resource ids: iconfont string ids and title string ids. setData supplies both lists, setUserInfo
 * supplies optional user data and setItemClickListener supplies the click callback. The
 * recyclerType chosen at construction only changes one row of the SETTINGS screen. Each bound row
 * shows its icon and title. When user info is present, the row's icon id decides which user field
 * fills the details text, or whether the avatar image appears instead.
 */
package cn.sydano.bsmine.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsmine.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;

public class MineAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Names the screen the adapter serves. Only SETTINGS is checked in this class.
     */
    public enum  AppRecyclerType{
        PERSONAL, SETTINGS, MINE, WHITE
    }

    private AppRecyclerType recyclerType;
    private ArrayList<Integer> iconIds;//图标-iconfont
    private ArrayList<Integer> titleIds;//标题文本资源id
    private UserInfo userInfo;//用户数据
    private ViewItemClickListener itemClickListener;//点击列表项回调接口

    public MineAdapter(BaseActivity context, AppRecyclerType recyclerType) {
        super(context);
        this.recyclerType = recyclerType;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count follows titleIds. iconIds must be at least as long, because
        // onBindChildViewHolder indexes both lists with the same position.
        return titleIds == null?0:titleIds.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // There are no headers or footers, so the layout getters return 0 and the matching bind
        // methods are empty.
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
        return R.layout.adapter_mine_item;
    }

    @Override
    public void onBindHeaderViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, final int groupPosition,final int childPosition) {
        // iconIds hold string resource ids of iconfont glyphs, so the icon is set as text.
        holder.setText(R.id.ictv_mine_item_icon, iconIds.get(childPosition));
        final TextView title = holder.get(R.id.tv_mine_item_title);
        // On the SETTINGS screen, the third row (index 2) gets a fixed details text.
        if(recyclerType == AppRecyclerType.SETTINGS && childPosition == 2)
            holder.setText(R.id.details, "1.1.70 app");
        title.setText(titleIds.get(childPosition));
        // Every bind resets the avatar to GONE and the details to VISIBLE before the user-info
        // branch. Holders are recycled, so a row that once showed the avatar would otherwise keep
        // it.
        holder.setVisible(R.id.iv_mine_user_headImg,View.GONE);
        holder.setVisible(R.id.details,View.VISIBLE);
        holder.get(R.id.rl_mine_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    Bundle bundle = new Bundle();
                    // The bundle carries the displayed title text, so the listener can identify a
                    // row by its label as well as by its position.
                    bundle.putString("title",title.getText().toString());
                    itemClickListener.onItemClick(v, childPosition, bundle);
                }
            }
        });
        if(userInfo != null) {
            // Rows are matched to user fields by icon id, not by position, so the order of the
            // lists in setData does not matter. For example, the iconfont_time row shows startTime
            // and endTime joined as "08:00 - 20:00".
            int iconIdValue = iconIds.get(childPosition);
            if (iconIdValue == R.string.iconfont_my) {
                holder.setVisible(R.id.iv_mine_user_headImg, View.VISIBLE);
                holder.setVisible(R.id.details, View.GONE);
                ImageView headImage = holder.get(R.id.iv_mine_user_headImg);
                // The avatar is circle-cropped, and the default head image shows while it loads.
                RequestOptions options = RequestOptions
                        .circleCropTransform()
                        .placeholder(mContext.getResources().getDrawable(R.drawable.user_headimg));
                Glide.with(mContext).load(userInfo.getPhoneLogo()).apply(options).into(headImage);
            }else if (iconIdValue == R.string.iconfont_location){
                holder.setText(R.id.details,userInfo.getAddress());
            }else if (iconIdValue == R.string.iconfont_map){
                holder.setText(R.id.details,userInfo.getShortAddress());
            }else if (iconIdValue == R.string.iconfont_time){
                holder.setText(R.id.details,userInfo.getStartTime()+" - "+userInfo.getEndTime());
            }else if (iconIdValue == R.string.iconfont_tel){
                holder.setText(R.id.details,userInfo.getTakeExpressPhone());
            }else if (iconIdValue == R.string.iconfont_email){
                holder.setText(R.id.details,userInfo.getEmail());
            }
        }
    }

    public void setData(ArrayList<Integer> iconIds, ArrayList<Integer> titleIds) {
        this.iconIds = iconIds;
        this.titleIds = titleIds;
    }

    /**
     * Stores the reference only. The caller must refresh the list for the change to show.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setItemClickListener(ViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
