/*
 * Lets the user switch between two code types, "0" for the zd row and "1" for the si row, each
 * marked by a check icon. bindViews shows the icon that matches the stored user's code type and
 * then attaches one click listener to both rows. A tap calls MineModel.requestCode with the row's
 * value. Its callback writes that type onto the user, swaps the icons, saves the user with SpUtils
 * and toasts the returned message.
 */
package cn.sydano.bsmine.activity;

import android.view.View;
import android.widget.LinearLayout;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.model.MineModel;
import cn.sydano.bsmine.model.impl.MineModelImpl;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/bsmine/activity/scancode")
public class ScanCodeActivity extends BaseActivity {


    private LinearLayout siLayout;
    private LinearLayout zdLayout;
    private IconTextView zdSelect;
    private IconTextView siSelect;

    ValueCallback callback = new ValueCallback<String>() {
        @Override
        public void accept(String s) {

            User user = getUser();

            if (codeType == 1) {
                user.setCodeType("1");
                zdSelect.setVisibility(View.GONE);
                siSelect.setVisibility(View.VISIBLE);
            }else {
                user.setCodeType("0");
                zdSelect.setVisibility(View.VISIBLE);
                siSelect.setVisibility(View.GONE);
            }
            SpUtils.putObjectPref("User", ScanCodeActivity.this, "userInfo", User.class, user);

            ToastUtils.showMessage(s);
        }
    };

    /**
     * 0 for the zd row and 1 for the si row; the request callbacks read it to choose which icon to
     * show.
     */
    private int codeType = 0;
    MineModel model = new MineModelImpl();

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each tap makes one requestCode call carrying its row's code, "0" or "1".
            int id = v.getId();
            getUser();
            if (id == R.id.ll_zd) {
                // Set before the request, and again by the callback, so each response stores the
                // type it confirmed even when the other row was tapped before it arrived.
                codeType = 0;
                model.requestCode(ScanCodeActivity.this, new ValueCallback<String>() {
                    @Override
                    public void accept(String s) {
                        User user = getUser();
                        codeType = 0;

                        if (codeType == 1) {
                            user.setCodeType("1");
                            zdSelect.setVisibility(View.GONE);
                            siSelect.setVisibility(View.VISIBLE);
                        }else {
                            user.setCodeType("0");
                            zdSelect.setVisibility(View.VISIBLE);
                            siSelect.setVisibility(View.GONE);
                        }

                        // Saves the updated user under the "userInfo" key of the "User"
                        // preferences, so the stored user keeps the confirmed code type.
                        SpUtils.putObjectPref("User", ScanCodeActivity.this, "userInfo", User.class, user);

                        // The toast shows whatever message requestCode delivered.
                        ToastUtils.showMessage(s);

                    }
                }, "0");
            } else if (id == R.id.ll_si) {
                codeType = 1;
                model.requestCode(ScanCodeActivity.this, new ValueCallback<String>() {
                    @Override
                    public void accept(String s) {
                        User user = getUser();
                        // Pins the type to 1 inside the callback, so this response always stores
                        // "1" and shows the si check.
                        codeType = 1;

                        if (codeType == 1) {
                            user.setCodeType("1");
                            zdSelect.setVisibility(View.GONE);
                            siSelect.setVisibility(View.VISIBLE);
                        }else {
                            user.setCodeType("0");
                            zdSelect.setVisibility(View.VISIBLE);
                            siSelect.setVisibility(View.GONE);
                        }

                        SpUtils.putObjectPref("User", ScanCodeActivity.this, "userInfo", User.class, user);


                        ToastUtils.showMessage(s);
                    }
                }, "1");
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
        initToolbar();
        bindViews();

    }

    private void bindClickListeners() {
        zdLayout.setOnClickListener(clickListener);
        siLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
       User user = getUser();
        siLayout = findViewById(R.id.ll_si);
        zdLayout = findViewById(R.id.ll_zd);
        zdSelect = findViewById(R.id.ictv_zd_select);
        siSelect = findViewById(R.id.ictv_si_select);

        // The stored code type is a numeric string: 1 shows the si check, and any other number
        // shows the zd check.
        if (Integer.parseInt(user.getCodeType()) == 1) {
            siSelect.setVisibility(View.VISIBLE);
        }else {
            zdSelect.setVisibility(View.VISIBLE);
        }

        // Listeners are attached only after the icons are found, because the callbacks change
        // their visibility.
        bindClickListeners();

    }

    /**
     * Puts a back icon and the settings title on the setting_toolbar view.
     */
    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting;
        config.showBack = true;
        setupToolbar(R.id.setting_toolbar, config);
    }

}
