/*
 * Lists whitelist entries (WhiteInfo) as the child rows of one group with no header or footer,
 * using the grouped RecyclerView adapter. addWhiteInfos appends entries to an adapter-owned list
 * and clearList empties it. Neither notifies the view, so callers refresh it after changing the
 * data. Each row shows mobile, name, address and remark, and its delete and edit buttons pass that
 * row's WhiteInfo to the matching listener when one is set.
 */
package cn.sydano.bsmine.adapter;

import android.content.Context;
import android.view.View;

import cn.sydano.bsbase.model.WhiteInfo;
import cn.sydano.bsmine.R;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;

public class WhiteListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Owned by the adapter: addAll copies the element references in, so changes the caller later
     * makes to its own list do not change the rows.
     */
    ArrayList<WhiteInfo> whiteList = new ArrayList<>();

    /**
     * Keeps the same list object. Calling clearList before addWhiteInfos replaces the rows instead
     * of appending to them.
     */
    public void clearList(){
        whiteList.clear();
    }

    public WhiteListAdapter(Context context) {
        super(context);
    }

    /**
     * Appends after the entries already held. For example, 10 held plus 5 passed gives 15 rows. A
     * null argument makes addAll throw.
     */
    public void addWhiteInfos(ArrayList<WhiteInfo> whiteList){
        this.whiteList.addAll(whiteList);
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The null branch cannot be taken, because the field is created at construction and only
        // cleared or appended to afterwards.
        return whiteList == null ? 0 : whiteList.size();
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
        // Binding looks up the tv_wusermobile, tv_wusername, tv_address, tv_remark, btn_delete and
        // btn_edit views in this layout.
        return R.layout.white_list_adapter_layout;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // A null field is written as an empty string so that a recycled row never keeps text from
        // the entry it showed before.
        if (whiteList.get(childPosition).getWusermobile()!=null){
            holder.setText(R.id.tv_wusermobile,whiteList.get(childPosition).getWusermobile());
        }else {
            holder.setText(R.id.tv_wusermobile,"");
        }
        if (whiteList.get(childPosition).getWusername()!=null){
            holder.setText(R.id.tv_wusername,whiteList.get(childPosition).getWusername());
        }else {
            holder.setText(R.id.tv_wusername,"");
        }
        if (whiteList.get(childPosition).getAddress()!=null){
            holder.setText(R.id.tv_address,whiteList.get(childPosition).getAddress());
        }else {
            holder.setText(R.id.tv_address,"");
        }
        if (whiteList.get(childPosition).getRemark()!=null){
            holder.setText(R.id.tv_remark,whiteList.get(childPosition).getRemark());
        }else {
            holder.setText(R.id.tv_remark,"");
        }
        // Both buttons read their listener field only when tapped, so setDeleteListener and
        // setEditListener may be called after rows are already bound.
        holder.get(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener!=null){
                    deleteListener.onDelete(whiteList.get(childPosition));
                }
            }
        });

        holder.get(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener!=null){
                    editListener.onEdit(whiteList.get(childPosition));
                }
            }
        });

    }

    public void setEditListener(WhiteListAdapter.OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private OnEditListener editListener;
    private OnDeleteListener deleteListener;


    /**
     * Called with the WhiteInfo of the row whose edit button was tapped.
     */
    public interface OnEditListener{
        void onEdit(WhiteInfo whiteInfo);
    }

    /**
     * Called with the WhiteInfo of the row whose delete button was tapped.
     */
    public interface OnDeleteListener{
        void onDelete(WhiteInfo whiteInfo);
    }
}
