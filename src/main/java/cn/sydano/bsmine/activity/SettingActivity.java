/*
 * Settings screen with a logout button and a list of seven rows; each row's icon and label come
 * from two resource-id lists paired by index. initViews builds the adapter before setListeners
 * runs, because setListeners uses it. A row tap is routed by its position to another screen, a
 * toast or an update check. Logout asks for confirmation, keeps the current user id in a separate
 * preferences file, clears the user preferences, opens the login screen and finishes activities.
 */
package cn.sydano.bsmine.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.MineAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateHttpManager;

import java.util.ArrayList;
import java.util.Arrays;

@Route(path = "/bsmine/activity/setting")
public class SettingActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MineAdapter adapter;
    private TextView logoutView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
        initToolbar();
        bindViews();
        initAdapter();
        // Must come after initAdapter, since setListeners calls a method on adapter, which stays
        // null until initAdapter assigns it.
        setListeners();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rc_setting);
        logoutView = findViewById(R.id.tv_logout);
    }

    private void initAdapter() {
        // Entry i of contents is the icon and entry i of descs the label of row i, so the two
        // lists must keep the same length and order. The position switch in itemClickListener also
        // depends on this order.
        ArrayList<Integer> contents = new ArrayList<>(Arrays.asList(R.string.iconfont_express, R.string.iconfont_feedback, R.string.iconfont_update,
                R.string.iconfont_about, R.string.iconfont_password, R.string.iconfont_shelf,R.string.iconfont_shelf));
        ArrayList<Integer> descs = new ArrayList<>(Arrays.asList(R.string.setting_express, R.string.setting_feedback, R.string.setting_update, R.string.setting_about,
                R.string.setting_password,R.string.setting_manage,R.string.setting_scan_code));

        adapter = new MineAdapter(this, MineAdapter.AppRecyclerType.SETTINGS);
        adapter.setData(contents, descs);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.backIcon = R.string.iconfont_back;

        toolbarConfig.titleResId = R.string.setting;
        toolbarConfig.showBack = true;
        setupToolbar(R.id.setting_toolbar, toolbarConfig);
    }

    private void setListeners() {
        logoutView.setOnClickListener(logoutClickListener);
        adapter.setItemClickListener(itemClickListener);
    }

    /**
     * Positions follow the list order built in initAdapter, so reordering those lists changes what
     * each row does. A position outside 0 to 6 matches no case and does nothing.
     */
    ViewItemClickListener itemClickListener = new ViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Bundle extras) {
            switch (position) {
                case 0:
                    openFragment("/bsmine/activity/express");
                    break;
                case 1:
                    // This row only shows a toast and opens no screen.
                    ToastUtils.showMessage("暂未开放，敬请期待");
                    break;
                case 2:
                    checkUpdate();
                    break;
                case 3:
                    openFragment("/bsmine/activity/about");
                    break;
                case 4:
                    openFragment("/bsmine/activity/password");
                    break;
                case 5:
                    openFragment("/bsmine/activity/manage");
                    break;
                case 6:
                    openFragment("/bsmine/activity/scancode");
                    break;
            }
        }
    };

    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close listener gets confirm as true for the confirming choice. For either answer
            // the dialog is dismissed at the end of the callback.
            CommomDialog dialog = new CommomDialog(SettingActivity.this, R.style.dialog,
                    "确定退出系统吗", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        //保存上次用户ID
                        User user = SettingActivity.this.getUser();
                        // This runs before the "User" preferences are cleared below, so the user
                        // id is kept in the "last_user" file after logout. If user were null, this
                        // line would throw before anything was cleared.
                        SpUtils.putStringPref("last_user", SettingActivity.this, "userId", user.get_sydano_userId_());

                        //清除用户信息
                        SpUtils.clearPrefs("User", SettingActivity.this);
                        openFragment("/bsapp/guide/login");

                        //finish the first activity in the stack
                        if (ActivityStack.getInstance().getStackSize() > 0) {
                            if (ActivityStack.getInstance().getActivityAt(0) instanceof BaseActivity) {
                                BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getActivityAt(0);
                                activity.finish();
                            }
                        }
                        //umeng login out
                        MobclickAgent.onProfileSignOff();
                        // Closes the settings screen after the login screen has been requested and
                        // the analytics sign-off sent.
                        finish();
                    }
                    dialog.dismiss();
                }
            }).setTitle("提示");
            dialog.show();
        }
    };

    /**
     * Builds an update manager that POSTs to BaseApplication.versionDetailUrl through an
     * UpdateHttpManager, with this activity as its host.
     */
    private void checkUpdate() {
        AppUtils.getVersionName(this);
        UpdateHttpManager httpHandler = new UpdateHttpManager();
        UpdateAppManager manager = new UpdateAppManager.Builder()
                .setActivity(this)
                .setPost(true)
                .setUpdateUrl(BaseApplication.versionDetailUrl)
                .setHttpManager(httpHandler)
                .build();
        // The callback shows any String it receives as a toast.
        manager.a(new UpdateAppManager.b_3() {
            @Override
            public void a(String msg) {
                ToastUtils.showMessage(msg);
            }
        });
        // Called last, after the builder settings and the callback above are in place.
        manager.update();
    }
}
