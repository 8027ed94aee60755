/*
 * Base class for the app's activities. onCreate locks portrait orientation, pushes the activity
 * onto ActivityStack and initializes an ImmersionBar into statusBar. It then inflates getLayoutId
 * and calls initViews, but only when that id is non-zero. Subclasses call a setupToolbar variant,
 * which stores toolbar and titleView for later setTitle calls, and read user and express-company
 * data from the "User" preference file through SpUtils to fill the spinner pickers. Permission
 * results go through EasyPermissions, Umeng analytics is paired in onResume and onPause, and both
 * finish and onDestroy pop the activity from ActivityStack.
 */
package cn.sydano.bsbase.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.PermissionUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public final int emptyFlag = 65535;
    /**
     * Set only by setupToolbar, together with titleView; setTitle reads both and stays
     * null-tolerant for activities that never set up a toolbar.
     */
    Toolbar toolbar;
    /**
     * Created in onCreate and reused by setStatusBar, so setStatusBar must not run before
     * onCreate.
     */
    public ImmersionBar statusBar;
    private TextView titleView;

    abstract protected int getLayoutId();

    abstract protected void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStack.getInstance().pushActivity(this);
        statusBar = ImmersionBar.with(this);
        statusBar.init();
        // A layout id of 0 means the subclass sets its own content; initViews is skipped too,
        // because it runs only after setContentView has made views findable.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            initViews();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity, which implements PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog; an ordinary denial does nothing here.
        // The message falls back to an empty string when PermissionUtils.deniedMessage is unset.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String permissionMsg = "";
            if (PermissionUtils.deniedMessage != null) {
                permissionMsg = PermissionUtils.deniedMessage.getValue();
            }
            new AppSettingsDialog.Builder(this).a(permissionMsg).a(AppResources.StringIds.permission_apply).b("").build().show();
        }

    }


    /**
     * getUser and getUserInfo read two different keys, "userInfo" and "userInfo2", from the same
     * "User" preference file.
     */
    public User getUser() {
        return SpUtils.getObjectPref("User", this, "userInfo", User.class);
    }
    public UserInfo getUserInfo() {
        return SpUtils.getObjectPref("User", this, "userInfo2", UserInfo.class);
    }
    public ArrayList<ExpressInfo> getExpressCompanies() {
        return (ArrayList<ExpressInfo>) SpUtils.getListPref("User", this, "expCompanyList", ExpressInfo.class);
    }

    public ArrayList<ExpressInfo> getUserExpressCompanies() {
        return (ArrayList<ExpressInfo>) SpUtils.getListPref("User", this, "userExpCompanyList", ExpressInfo.class);
    }

    /**
     * Keeps the stored companies whose isSelect is true. If none are selected, it returns the
     * separately stored user list instead. Example: three stored companies with only the second
     * selected gives a one-item list; none selected gives getUserExpressCompanies(). The stored
     * list must be non-null, since size() is called on it directly.
     */
    public ArrayList<ExpressInfo> getSelectedExpressCompanies() {
        ArrayList<ExpressInfo> expressCompanies =  getExpressCompanies();
        ArrayList<ExpressInfo> selectedExpressCompanies = new ArrayList<>();
        for (int i = 0; i < expressCompanies.size(); i++) {
            if(expressCompanies.get(i).isSelect()){
                selectedExpressCompanies.add(expressCompanies.get(i));
            }
        }
        if(selectedExpressCompanies.size()==0){
            return  getUserExpressCompanies();
        }
        return selectedExpressCompanies;
    }

    public Bundle getIntentExtras(){
        return getIntent().getExtras();
    }

    /**
     * Uses a request code of -1 and a null bundle. The fragment is opened by ActivityStack, whose
     * argument order (bundle before requestCode) differs from the overload below.
     */
    public Fragment openFragment(String fragmentName) {
       return openFragment(fragmentName,-1,null);
    }

    public Fragment openFragment(String fragmentName,int requestCode,  Bundle bundle) {
       return ActivityStack.getInstance().openFragment(this, fragmentName, bundle,requestCode);
    }

    public Fragment openFragment(String fragmentName,  Bundle bundle) {
        return openFragment(fragmentName,-1,  bundle);
    }

    /**
     * Title rule: a non-zero titleResId wins over titleText, and if both are unset the title is
     * blank. When the layout has a toolbar_title view, the text goes there and the toolbar's own
     * title is cleared so it is not drawn twice. titleView is searched in the whole activity, not
     * only inside the toolbar.
     */
    public void setupToolbar(int toolbarId, ToolbarConfig config) {
        toolbar = (Toolbar) findViewById(toolbarId);
        View ivBack = toolbar.findViewById(AppResources.ViewIds.iNavBack);
        titleView = (TextView) findViewById(AppResources.ViewIds.toolbar_title);
        IconTextView actionSearch = (IconTextView) toolbar.findViewById(AppResources.ViewIds.toolbar_rightbutton);
        if (config.titleResId != 0) {
            if (titleView != null) {
                titleView.setText(config.titleResId);
                toolbar.setTitle("");
            } else {
                toolbar.setTitle(config.titleResId);
            }

        } else {
            if (!TextUtils.isEmpty(config.titleText)) {
                if (titleView != null) {
                    titleView.setText(config.titleText);
                    toolbar.setTitle("");
                } else {
                    toolbar.setTitle(config.titleText);
                }

            } else {
                toolbar.setTitle("");
            }
        }
        if (config.logoResId != 0) {
            toolbar.setLogo(config.logoResId);
        }

        // The background is set and the toolbar installed as the support action bar after the
        // title is applied.
        toolbar.setBackgroundColor(getResources().getColor(AppResources.ColorIds.white));
        setSupportActionBar(toolbar);
        final View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        };
        // The back view is cast to IconTextView, so the layout's iNavBack view must be one. A
        // layout without that view simply gets no back button.
        if (ivBack != null) {
            IconTextView iconTextView = (IconTextView) ivBack;
            if (config.showBack) {
                iconTextView.setVisibility(View.VISIBLE);
                iconTextView.setText(config.backIcon);
                iconTextView.setTextColor(getResources().getColor(AppResources.ColorIds.base_text_color_black));
                // Removes the inset Toolbar adds after a navigation view, so the title starts
                // directly after the back icon.
                toolbar.setContentInsetStartWithNavigation(0);
                iconTextView.setOnClickListener(backClickListener);
            } else {
                iconTextView.setVisibility(View.GONE);
            }

        }


        // If both rightText and rightTextResId are set, the resource text is applied second and
        // wins. If neither is set, the button keeps the visibility it has in the layout. The
        // toolbar_rightbutton view must exist whenever either field is set.
        if (!TextUtils.isEmpty(config.rightText)) {
            actionSearch.setVisibility(View.VISIBLE);
            actionSearch.setText(config.rightText);
        }
        if (config.rightTextResId != 0) {
            actionSearch.setVisibility(View.VISIBLE);
            actionSearch.setText(config.rightTextResId);
        }



    }

    /**
     * Lighter variant with a blank toolbar title, a black title view, and no back or right button
     * handling.
     */
    public void setupToolbar(int toolbarId) {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(toolbarId);
        titleView = (TextView) findViewById(AppResources.ViewIds.toolbar_title);


        if (titleView != null) {
            titleView.setTextColor(getResources().getColor(AppResources.ColorIds.base_text_color_black));
        }
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(AppResources.ColorIds.white));
        setSupportActionBar(toolbar);
    }


    /**
     * Overrides Activity.setTitle without calling super. Text goes to titleView when present, with
     * the support action bar set again; otherwise it goes to the toolbar. Before any setupToolbar
     * call, both fields are null and the call has no effect.
     */
    @Override
    public void setTitle(CharSequence title) {

        if (titleView != null) {
            titleView.setText(title);
            setSupportActionBar(toolbar);
        } else {
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        }
    }

    /**
     * Target of the toolbar back icon; subclasses can override it to intercept back navigation
     * from the toolbar.
     */
    public void onBackClick() {
        onBackPressed();
    }

    public void startFullScreenScan(Activity activity, int requestCode) {
        FullScreenScanActivity.start(activity, requestCode);
    }

    /**
     * Convenience form that fills a ToolbarConfig with the standard back icon and a title
     * resource.
     */
    public void setupToolbar(boolean showBack, int titleResId, int toolbarId) {
        ToolbarConfig config = new ToolbarConfig();
        config.showBack = showBack;
        config.backIcon = AppResources.StringIds.iconfont_back;
        config.titleResId = titleResId;
        setupToolbar(toolbarId, config);
    }

    public void setupToolbar(boolean showBack, String title, int toolbarId) {
        ToolbarConfig config = new ToolbarConfig();
        config.showBack = showBack;
        config.backIcon = AppResources.StringIds.iconfont_back;
        config.titleText = title;
        setupToolbar(toolbarId, config);
    }

    /**
     * Returns the right-button view so the caller can attach its own click handling. It is looked
     * up again from the toolbar view after setup.
     */
    public IconTextView setupToolbarWithRightButton(boolean showBack, int titleResId, int rightButtonResId, int toolbarId) {
        ToolbarConfig config = new ToolbarConfig();
        config.showBack = showBack;
        config.backIcon = AppResources.StringIds.iconfont_back;
        config.titleResId = titleResId;
        config.rightTextResId = rightButtonResId;
        setupToolbar(toolbarId, config);

        View toolbarView = findViewById(toolbarId);
        return (IconTextView) toolbarView.findViewById(AppResources.ViewIds.toolbar_rightbutton);
    }


    public void showLayout(RelativeLayout toastView) {
        toastView.setVisibility(View.VISIBLE);
    }

    public void hideLayout(RelativeLayout toastView) {
        toastView.setVisibility(View.GONE);
    }

    /**
     * The popup is built with the application context. On selection, the chosen string is written
     * into targetView when it is a TextView or Button, and the listener, if given, receives a null
     * Bundle.
     */
    public void showSpinner(ArrayList<String> listDatas, View targetView, View view, int spinnerType, ViewItemClickListener listener) {

        PopupSpinnerWindow spinner = new PopupSpinnerWindow(BaseApplication.getInstance());
        spinner.show(view, listDatas, spinnerType);
        spinner.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View spinnerView, int position) {
                if (targetView instanceof TextView) {
                    TextView textView = (TextView) targetView;
                    textView.setText(listDatas.get(position));
                }
                if (targetView instanceof Button) {
                    Button button = (Button) targetView;
                    button.setText(listDatas.get(position));
                }
                if (listener != null) {
                    listener.onItemClick(spinnerView, position, null);
                }

            }
        });
    }

    /**
     * Status colour is white above API 23 and colorBack at API 23 or below; alpha is 0.2 below API
     * 23 and 0 otherwise. Examples: API 21 gives 0.2 with colorBack, API 23 gives 0 with
     * colorBack, API 26 gives 0 with white.
     */
    public void setStatusBar(boolean headIconBlack,boolean hasStatusBarView,boolean notFullScreen){
        int statusColor = AppResources.ColorIds.white;
        float statusAlpha = 0;
        if(Build.VERSION.SDK_INT<23) {
            statusAlpha = 0.2f;
        }
        if(Build.VERSION.SDK_INT<=23) {
            statusColor = AppResources.ColorIds.colorBack;
        }
        statusBar
                .b(true).a(headIconBlack).a(headIconBlack?AppResources.ColorIds.white:AppResources.ColorIds.home_toolbar_bg)
                .c(statusColor)
                .a(statusAlpha)
                .c(hasStatusBarView)
                .e(notFullScreen?20:3)
                .init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking relies on onResume and onPause being paired in every
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds parallel names and ids lists so a popup position indexes both. Example: companies A
     * (id 5) and B (id 9) with displayEmptyItem give names ["", A, B] and ids ["", "5", "9"];
     * picking position 2 writes B and "9", and picking 0 clears both views. With no companies a
     * toast is shown, but the popup still opens. isAuto also announces the chosen name through
     * SpeechHelper.
     */
    public void showExpressPicker(TextView tvCompanyName,TextView tvCompanyCode, View view, boolean isAuto,boolean displayEmptyItem){
        ArrayList<ExpressInfo> expressCompanies =  getSelectedExpressCompanies();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        if(displayEmptyItem) {
            names.add(0, "");
            ids.add(0, "");
        }
        for (int i = 0; i < expressCompanies.size(); i++) {
            names.add(expressCompanies.get(i).getExpName());
            ids.add(""+expressCompanies.get(i).getExpId());
        }
        if(expressCompanies.size()==0){
            ToastUtils.showMessage(" 你还没有合作快递");
        }
        PopupSpinnerWindow expCompanySpinner = new PopupSpinnerWindow(this);
        expCompanySpinner.show(view,names);
        expCompanySpinner.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View spinnerView, int position) {
                String name = names.get(position);
                tvCompanyName.setText(name);
                tvCompanyCode.setText(ids.get(position));
                if(isAuto) {
                    SpeechHelper.speak(BaseActivity.this, String.format("快递公司已切换成%s", name), null);
                }
            }
        });
    }

    /**
     * Same picker with the blank first entry included.
     */
    public void showExpressPicker(TextView tvCompanyName,TextView tvCompanyCode, View view, boolean isAuto){
       showExpressPicker(tvCompanyName,tvCompanyCode,view,isAuto,true);
    }

    /**
     * Maps a period label to a non-positive day offset, for example "近一周" gives -7 and "近三月" gives
     * -90. Null and unknown labels give 0, the same value as "今天".
     */
    public int getDayOffset(String timeOffset) {
        if(timeOffset!=null){
            switch (timeOffset){
                case "今天":
                    return 0;
                case "近两天":
                    return -2;
                case "近三天":
                    return -3;
                case "近一周":
                    return -7;
                case "近两周":
                    return -14;
                case "近三周":
                    return -21;
                case "近一月":
                    return -30;
                case "近两月":
                    return -60;
                case "近三月":
                    return -90;

            }
        }
        return 0;
    }

    // Maps an express status label to its status code; other values are returned unchanged.
    public String toStatusCode(String expressStatus) {
        // expressStatus must be non-null, because hashCode is called on it directly.
        int hashCode = expressStatus.hashCode();
        int statusIndex;
        if (hashCode != 21282337) {
            if (hashCode != 25022344) {
                if (hashCode == 36062994 && expressStatus.equals("")) {
                    statusIndex = 1;
                } else {
                    statusIndex = -1;
                }
            } else if (expressStatus.equals("")) {
                statusIndex = 0;
            } else {
                statusIndex = -1;
            }
        } else if (expressStatus.equals("")) {
            statusIndex = 2;
        } else {
            statusIndex = -1;
        }
        // Index 0, 1 and 2 become codes "2", "1" and "3"; -1 returns the input string as passed.
        switch (statusIndex){
            case 0:expressStatus="2";break;
            case 1:expressStatus="1";break;
            case 2:expressStatus="3";break;
            default:break;
        }
        return expressStatus;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both finish and onDestroy pop the activity, so it leaves ActivityStack as soon as finish
        // is called, not only on destruction.
        ActivityStack.getInstance().popActivity(this);
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStack.getInstance().popActivity(this);
    }
}
