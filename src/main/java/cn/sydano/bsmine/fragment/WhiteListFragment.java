/*
 * Shows and edits a white list of contacts (name, mobile, address, remark) inside
 * WhiteNameActivity. The list is fetched through MineModel.getInfo, parsed from JSON into
 * WhiteInfo objects and pushed into WhiteListAdapter. Edit and delete requests from the adapter go
 * through an edit or confirm dialog and then to the model, and each successful change reloads the
 * list. The add button only forwards to the AddClickListener set by the host.
 */
package cn.sydano.bsmine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.model.WhiteInfo;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsbase.weight.Dialog.view.BsDialogWhiteEdit;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.activity.WhiteNameActivity;
import cn.sydano.bsmine.adapter.WhiteListAdapter;
import cn.sydano.bsmine.model.MineModel;
import cn.sydano.bsmine.model.impl.MineModelImpl;

import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class WhiteListFragment extends Fragment {

    private RecyclerView recyclerView;

    private TextView addButton;
    private WhiteListAdapter adapter;
    /**
     * Host activity captured in onCreateView, used as the Context for dialogs, model calls and
     * speech.
     */
    private WhiteNameActivity activity;

    /**
     * Backing list that each successful load clears and refills; the adapter receives it through
     * addWhiteInfos.
     */
    private ArrayList<WhiteInfo> whiteList = new ArrayList<>();
    MineModel model = new MineModelImpl();
    private String invalidPhoneMsg = "联系电话不正确！";
    private AddClickListener addListener;
    /**
     * Kept in a field so the update callback can dismiss it after the server replies, rather than
     * when OK is pressed.
     */
    private BsDialogWhiteEdit editDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.white_list_fragment, container, false);
        // The cast means only a WhiteNameActivity can host this fragment; any other host throws
        // ClassCastException here.
        activity = (WhiteNameActivity) getActivity();

        return initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWhiteList();
    }

    private View initViews(View view){
        recyclerView = view.findViewById(R.id.rc_list);
        addButton = view.findViewById(R.id.btn_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener!=null){
                    addListener.onAddClick();
                }
            }
        });

        loadWhiteList();

        adapter = new WhiteListAdapter(getActivity());
        // Passes the same whiteList object that loadWhiteList later clears and refills.
        adapter.addWhiteInfos(whiteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

        adapter.setDeleteListener(new WhiteListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final WhiteInfo info) {
                // Asks for confirmation; only OK deletes, and cancel just closes the dialog.
                final BsDialogShowTxt dialog = new BsDialogShowTxt(activity,"是否删除白名单？");
                dialog.setOnBsCancelListener(new BsDialogShowTxt.OnBsCancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.setOnOkListener(new BsDialogShowTxt.OnOkListener() {
                    @Override
                    public void onOK() {
                        deleteWhiteInfo(info);
                        dialog.dismiss();
                    }
                });
                // The width is changed after show(), stretching the dialog to the full width of
                // the default display.
                dialog.show();
                WindowManager windowManager = activity.getWindowManager();

                android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                params.width = windowManager.getDefaultDisplay().getWidth(); //宽度设置为屏幕
                dialog.getWindow().setAttributes(params);
            }
        });

        adapter.setEditListener(new WhiteListAdapter.OnEditListener() {
            @Override
            public void onEdit(final WhiteInfo info) {
                // A new dialog is created for each edit and replaces the previous one in
                // editDialog; its OK hands back the edited WhiteInfo.
                editDialog = new BsDialogWhiteEdit(activity,info);
                editDialog.setOnOkListener(new BsDialogWhiteEdit.OnOkListener() {
                    @Override
                    public void onOK(WhiteInfo info) {
                        editWhiteInfo(info);
                    }
                });

                editDialog.show();
            }
        });

        return view;
    }

    /**
     * 修改白名单
     */
    private void editWhiteInfo(WhiteInfo info) {
        String wusermobile = info.getWusermobile();
        // The mobile must be exactly 11 characters and pass StringUtils.isMobilePhone; a 10-digit
        // number fails the length check before the pattern check runs. A failure is both toasted
        // and spoken, and no request is sent.
        if (wusermobile.length() != 11 || !StringUtils.isMobilePhone(wusermobile)) {
            ToastUtils.showMessage(invalidPhoneMsg);
            BaiduSpeakUtils.getInstance(activity).bsSpeak(invalidPhoneMsg);
            return;
        }


        // On success the server message is toasted, the edit dialog is closed and the list is
        // reloaded. After the callback, the arguments are the id as a string, address, remark,
        // name, the new mobile and the previous mobile from getOldphone.
        model.updateWhiteInfo(activity, new ValueCallback<String>() {
                    @Override
                    public void accept(String data) {
                        ToastUtils.showSuccess(data);
                        editDialog.dismiss();
                        loadWhiteList();
                    }
                }
                , "" + info.getId()
                , info.getAddress()
                , info.getRemark()
                , info.getWusername()
                , info.getWusermobile()
                , info.getOldphone());
    }

    /**
     * Sends the id as a string and the mobile; on success it reloads the list and then toasts the
     * server message.
     */
    public void deleteWhiteInfo(WhiteInfo info) {
        model.deleteWhiteInfo(activity, new ValueCallback<String>() {
            @Override
            public void accept(String data) {
                loadWhiteList();
                ToastUtils.showSuccess(data);
            }
        }, "" + info.getId(), info.getWusermobile());

    }

    /**
     * Fetches the list as a JSON string. Only code 0 changes anything; otherwise the current rows
     * stay on screen, and msg is read but not shown.
     */
    private void loadWhiteList() {

        model.getInfo(activity, new ValueCallback<String>() {
            @Override
            public void accept(String data) {
                JsonObject jsonObject = JsonUtils.parseJson(data);
                int code = JsonUtils.getInt(jsonObject, "code");
                JsonUtils.getString(jsonObject, "msg");
                if (code == 0) {
                    // Both the adapter's items and whiteList are cleared before refilling, so
                    // repeated loads do not duplicate rows.
                    adapter.clearList();
                    whiteList.clear();
                    JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, "whiteList");

                    // Each array element becomes one WhiteInfo; the server key username maps to
                    // wusername and usermobile maps to wusermobile.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        WhiteInfo info = new WhiteInfo();
                        info.setId(JsonUtils.getInt(jsonArray.get(i).getAsJsonObject(), "id"));
                        info.setStoreid(JsonUtils.getInt(jsonArray.get(i).getAsJsonObject(), "storeid"));
                        info.setAddress(JsonUtils.getString(jsonArray.get(i).getAsJsonObject(), "address"));
                        info.setWusername(JsonUtils.getString(jsonArray.get(i).getAsJsonObject(), "username"));
                        info.setWusermobile(JsonUtils.getString(jsonArray.get(i).getAsJsonObject(), "usermobile"));
                        info.setRemark(JsonUtils.getString(jsonArray.get(i).getAsJsonObject(), "remark"));
                        whiteList.add(info);
                    }

                    adapter.addWhiteInfos(whiteList);
                    adapter.refresh();
                }
            }
        });


    }

    public void setAddListener(AddClickListener addListener) {
        this.addListener = addListener;
    }

    /**
     * Implemented by the host to run its add flow; the fragment calls onAddClick only when a
     * listener has been set.
     */
    public interface AddClickListener {
        void onAddClick();
    }

}
