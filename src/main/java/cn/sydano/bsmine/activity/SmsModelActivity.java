/*
 * SMS template screen that fetches the store's templates and lets the user set one as the default.
 * bindViews wires up the adapter and a confirmation dialog, then calls loadTemplates. Tapping a
 * row's sms_model_sy view stores that row's template id in selectedTemplateId and opens the
 * dialog. The dialog's OK handler passes that id to setDefaultTemplate, and once the save request
 * replies the list is fetched again. Both requests post a JSON body through RetrofitHelper on an
 * IO thread and handle the reply on the main thread.
 */
package cn.sydano.bsmine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cn.sydano.bsbase.RetrofitHelper;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.SmsModelAdapter;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.model.SmsModelResp;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/bsmine/activity/sms")
public class SmsModelActivity extends BaseActivity {

    String tag = "SmsModelActivity";
    private RecyclerView recyclerView;
    private SmsModelAdapter adapter;

    /**
     * Starts empty so the adapter has a list before the first reply. handleTemplates then replaces
     * it with the server's list.
     */
    private List<SmsModelResp.SmsModelInfo> modelList = new ArrayList<>();

    BsDialogShowTxt dialog;
    /**
     * The row listener sets this field and the dialog's OK handler reads it. It stays null until a
     * row's sms_model_sy view is tapped.
     */
    String selectedTemplateId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_model;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initToolbar();
        bindViews();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.sms_list);
        adapter = new SmsModelAdapter(this);
        adapter.setSmsModels(modelList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(itemListener);
        adapter.setListener(itemListener);

        // One dialog is created and reused for every row; only selectedTemplateId changes between
        // showings.
        dialog = new BsDialogShowTxt(this, "确定选定的通知模版为默认模版");
        dialog.setOnBsCancelListener(new BsDialogShowTxt.OnBsCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setOnOkListener(new BsDialogShowTxt.OnOkListener() {
            @Override
            public void onOK() {
                // The save request is only sent here; its reply comes back asynchronously after
                // the dialog has closed.
                setDefaultTemplate(selectedTemplateId);
                dialog.dismiss();
            }
        });
        // Called last so the adapter and dialog exist before any reply can reach handleTemplates.
        loadTemplates();
    }

    SmsModelAdapter.OnSmsModelClickListener itemListener = new SmsModelAdapter.OnSmsModelClickListener() {
        @Override
        public void onItemClick(View v, final SmsModelResp.SmsModelInfo item) {
            if (v.getId() == R.id.sms_model_sy){
                Log.e(tag, "sms_model_sy e : ");
                // Prepending an empty string turns the id into text; for example, a template id of
                // 12 becomes "12".
                selectedTemplateId =  "" + item.getTemplateId();
                dialog.show();
            }
        }
    };

    /**
     * Sends the store id as a JSON body.
     */
    private void loadTemplates() {
        User user = getUser();
        JSONObject params = new JSONObject();
        String storeId = user.getStoreId();
        // A JSONException from put is only printed, and the request still goes out with whatever
        // params holds.
        try {
            params.put("storeId",storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = params.toString();
        // The body is the JSON text, for example {"storeId":"S1"}, sent with a UTF-8 JSON media
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);

        RetrofitHelper.getInstance().create(ShelfApi.class).getStoreSmsTemplate(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The cast requires the emitted value to be a String.
                        String s = (String)o;
                        handleTemplates(s);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e(tag, "getStoreSmsTemplate onCompleted : ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the list keeps its current rows.
                        Log.e(tag, "getStoreSmsTemplate e : " + e.getMessage());
                    }

                    public void handleTemplates(String data) {
                        Log.e(tag, "getStoreSmsTemplate onNext : " + data);
                        Gson gson = new Gson();
                        SmsModelResp smsModelResp = gson.fromJson( data, SmsModelResp.class);
                        // Code 0 replaces the list with the reply's data and redraws it. Any other
                        // code shows the server's msg as a toast and leaves the list as it was.
                        if (smsModelResp.getCode() == 0) {
                            // modelList is reassigned rather than filled in place, which is why
                            // the new reference is passed to the adapter again.
                            modelList = smsModelResp.getData();
                            adapter.setSmsModels(modelList);
                            adapter.refresh();
                        } else {
                            ToastUtils.showMessage(smsModelResp.getMsg());
                        }
                    }

                });
    }

    /**
     * Posts storeId and templateId. The reply is only logged, so the result of the change shows up
     * only through the reloaded list.
     */
    private void setDefaultTemplate(String templateId) {
        User user = getUser();
        JSONObject params = new JSONObject();
        String storeId = user.getStoreId();
        try {
            params.put("storeId",storeId);
            params.put("templateId", templateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = params.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);

        RetrofitHelper.getInstance().create(ShelfApi.class).setStoreSmsTemplate(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        String s = (String)o;
                        handleSaved(s);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e(tag, "getStoreSmsTemplate onCompleted : ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(tag, "getStoreSmsTemplate e : " + e.getMessage());
                    }

                    public void handleSaved(String s) {
                        Log.e(tag, "getStoreSmsTemplate s : " + s);
                        // Reloading after the save makes the list show the server's state,
                        // including the new default, instead of changing rows locally.
                        loadTemplates();
                    }

                });
    }


    private void initToolbar() {
        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.backIcon = R.string.iconfont_back;
        toolbarConfig.titleResId = R.string.mine_sms_model;
        toolbarConfig.showBack = true;
        setupToolbar(R.id.sms_toolbar, toolbarConfig);
    }

}
