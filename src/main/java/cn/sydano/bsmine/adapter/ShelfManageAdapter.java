/*
 * Lists shelves in a single group of a GroupedRecyclerViewAdapter and handles editing and deleting
 * each row. Edit packs the shelf's fields into a Bundle and opens AddShelfActivity. Delete refuses
 * any shelf that still holds parcels and asks for confirmation in a CommomDialog. It then posts a
 * multipart form through ShelfApi with the user's two _sydano_ fields and the shelf id. On
 * response code 0 the shelf is removed from the list and the view by position, and the server's
 * message is shown as a toast in every case.
 */
package cn.sydano.bsmine.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.activity.AddShelfActivity;
import cn.sydano.bsmine.activity.ShelfManageActivity;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.model.ShelfModel;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import rx.Observable;

public class ShelfManageAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Kept as the concrete activity type because deleteShelf calls its getUser, and because it is
     * passed to the dialog and to AddShelfActivity.start.
     */
    private ShelfManageActivity activity;
    private ArrayList<ShelfModel> shelves;

    public ShelfManageAdapter(ShelfManageActivity context) {
        super(context);
        activity = context;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list is treated as empty.
        return shelves == null?0:shelves.size();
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
        return R.layout.shelf_manage_item;
    }

    @Override
    public void onBindHeaderViewHolder(final com.donkingliang.groupedadapter.holder.BaseViewHolder holder, final int groupPosition) {

    }

    @Override
    public void onBindFooterViewHolder(com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(final com.donkingliang.groupedadapter.holder.BaseViewHolder holder, int groupPosition, final int childPosition) {
        // Blank text fields show a dash through dashIfBlank. The numeric count is turned into a
        // string by concatenating it with an empty string.
        holder.setText(R.id.tv_shelf_name, StringUtils.dashIfBlank(shelves.get(childPosition).getShelfName()));
        holder.setText(R.id.tv_shelf_count, shelves.get(childPosition).getShelfCount()+"");
        holder.setText(R.id.tv_shelf_tel, StringUtils.dashIfBlank(shelves.get(childPosition).getShelfTelephone()));
        holder.setText(R.id.tv_shelf_addr, StringUtils.dashIfBlank(shelves.get(childPosition).getShelfAddress()));
        holder.setText(R.id.tv_shelf_barCode, StringUtils.dashIfBlank(shelves.get(childPosition).getBarCode()));
        // The click listeners are rebuilt on every bind and capture the childPosition from that
        // bind.
        holder.get(R.id.ictv_shelf_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shelf with any parcels, for example a count of 3, only shows a toast, and no
                // dialog opens.
                if(shelves.get(childPosition).getShelfCount()>0){
                    ToastUtils.showMessage("不能删除有包裹的货架");
                    return;
                }
                showDeleteDialog(shelves.get(childPosition).getId()+"",childPosition);
            }
        });
        holder.get(R.id.ictv_shelf_update)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shelf fields go into a nested "data" bundle. The outer bundle adds
                        // the id and the edit title, "编辑货架".
                        Bundle data = new Bundle();
                        data.putString("shelfName",shelves.get(childPosition).getShelfName());
                        data.putString("shelfTel",shelves.get(childPosition).getShelfTelephone());
                        data.putString("shelfAddr",shelves.get(childPosition).getShelfAddress());
                        Bundle bundle = new Bundle();
                        bundle.putBundle("data",data);
                        bundle.putString("id",shelves.get(childPosition).getId() + "");
                        bundle.putString("title","编辑货架");
                        AddShelfActivity.start(activity,bundle);
                    }
                });
    }

    public void setShelves(ArrayList<ShelfModel> shelves) {
        this.shelves = shelves;
    }

    private void showDeleteDialog(final String shelfId, final int position) {
        CommomDialog dialog = new CommomDialog(activity, R.style.dialog, "删除选定的货架吗？",
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // Only a confirm runs the delete. The dialog is dismissed whichever button
                        // was pressed.
                        if (confirm) {
                            deleteShelf(shelfId,position);
                        }
                        dialog.dismiss();
                    }
                }).setTitle("提示");
        dialog.show();
    }

    private void deleteShelf(String shelfId, final int position) {
        User user = activity.getUser();
        // The form carries the current User's two _sydano_ fields together with the shelf id as
        // plain form parts.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_",user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_",user.get_sydano_web_())
                .addFormDataPart("shelfId", shelfId)
                .build();

        Observable observable = ApiFactory.getInstance()
                .createApi(ShelfApi.class, cn.sydano.bsbase.core.Defaults.STRING_TYPE)
                .deleteShelf(formBody);

        ApiFactory.getInstance().setObservable(activity,observable, false, true,
                new RxCallback<String>(){
                    @Override
                    public void onNext(String response) {
                        JsonObject json = JsonUtils.parseJson(response);
                        int code = JsonUtils.getInt(json,"code");
                        String msg = JsonUtils.getString(json,"msg");
                        // Code 0 means success. The row is removed at the position captured when
                        // it was bound, and group 0 is passed because the adapter has only one
                        // group.
                        if (code == 0) {
                            shelves.remove(position);
                            ShelfManageAdapter.this.notifyChildRemoved(0,position);
                        }
                        // The server's msg is shown for both success and failure codes.
                        ToastUtils.showMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
