/*
 * Recharge screen: the user picks a preset amount or types one, chooses Alipay or WeChat, and
 * submitting posts an order request whose reply is handed to the easypay library. The displayed
 * amount text is the single source of truth: showAmount writes it, and the submit handler parses
 * the integer back out of it. One shared clickListener routes the checkbox, payment-row and submit
 * clicks by view id, and payType carries the chosen channel between clicks. bindViews must run
 * before initListeners, because the listeners use the fields it fills. onResume reloads the SMS
 * balance each time the screen comes back.
 */
package cn.sydano.bsmine.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.api.BaseRetrofitService;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.wxapi.WXPayEntryActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.xgr.easypay.a.c;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * 充值页面
 */
@Route(path = "/bsmine/activity/bspay")
public class BSPayActivity extends BaseActivity {
    /**
     * Values stored in payType; the submit handler compares payType against these to choose the
     * channel, with WeChat as the starting choice.
     */
    private static int  WXPAY_TYPE=1;
    private static int  ALIPAY_TYPE=2;
    private User user;
    private TextView submitButton;
    private ClearEditText otherAmountInput;
    private TextView     amountText;
    private RelativeLayout alipayLayout;
    private RelativeLayout wxpayLayout;
    private IconTextView   alipaySelectIcon;
    private IconTextView   wxpaySelectIcon;
    private TextView       smsPriceText;
    private TextView       smsBalanceText;

    /** 支付方式标识 */
    private int       payType = WXPAY_TYPE;
    /**
     * Preset checkboxes in ascending amount order. bindViews replaces this list, and
     * selectPurseOption relies on both that order and a size of five.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bspay;
    }

    @Override
    protected void initViews() {

        setStatusBar(true, false, false);
        initToolbar();
        // bindViews has to come before initListeners, which attaches listeners to the views and
        // list it fills.
        bindViews();
        initListeners();
    }

    private void initToolbar() {
        IconTextView moreButton = setupToolbarWithRightButton(true, R.string.account_center, R.string.iconfont_more, R.id.pay_toolbar);
        moreButton.setTextColor(getResources().getColor(R.color.base_text_color_black));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> menuItems = new ArrayList<>();
                menuItems.add("消费记录");
                menuItems.add("充值记录");
                // The menu position is zero-based, so the record screen receives type 1 for
                // consumption records and type 2 for recharge records.
                showSpinner(menuItems, null, v, Gravity.BOTTOM,new ViewItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position, Bundle extras) {
                        Bundle bundle=new Bundle();
                        bundle.putInt("type", position+1);
                        openFragment("/bsmine/activity/record",bundle);

                    }
                });
            }
        });
    }

    private void bindViews() {

        // The user must already be available here, since the SMS price line below dereferences it
        // without a null check.
        user = getUser();
        submitButton = findViewById(R.id.tv_recharge_submit);

        CheckBox purse50 = this.findViewById(R.id.cb_purse_50);
        CheckBox purse100 = this.findViewById(R.id.cb_purse_100);
        CheckBox purse200 = this.findViewById(R.id.cb_purse_200);
        CheckBox purse500 = this.findViewById(R.id.cb_purse_500);
        CheckBox purse1000 = this.findViewById(R.id.cb_purse_1000);
        otherAmountInput = findViewById(R.id.et_purse_other_num);
        amountText = findViewById(R.id.tv_show_money);
        alipayLayout = findViewById(R.id.rl_alipay);
        wxpayLayout = findViewById(R.id.rl_wxpay);
        alipaySelectIcon = findViewById(R.id.ictv_alipay_select);
        wxpaySelectIcon = findViewById(R.id.ictv_wxpay_select);

        // 短信费率和余额显示
        smsPriceText = findViewById(R.id.tv_sms_price);
        smsBalanceText = findViewById(R.id.tv_sms_balance);

        // Digits only, so a typed amount never has its own decimal point, and the ".00" that
        // showAmount appends stays the first dot the submit parser finds.
        otherAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // 显示短信费率
        smsPriceText.setText(String.format("短信费率: ￥%.3f/条", user.getSmsPrice()));

        // This order fixes the indexes used by selectPurseOption: index 0 is the 50 box through
        // index 4 for the 1000 box.
        checkBoxes = new ArrayList<CheckBox>(Arrays.asList(
                purse50, purse100, purse200, purse500, purse1000
        ));
    }

    private void initListeners() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).setOnClickListener(clickListener);
        }
        // The amount starts at 100 even though no checkbox is checked in code here.
        showAmount("100");
        otherAmountInput.setInputCallBack(inputCallBack);
        alipayLayout.setOnClickListener(clickListener);
        wxpayLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * ClearEditText reports whether the field has text. Only when it does are the presets
     * unchecked and the typed value shown, so emptying the field leaves the last amount on
     * display.
     */
    ClearEditText.InputCallBack inputCallBack = new ClearEditText.InputCallBack() {
        @Override
        public void Input(boolean IsHasContent) {
            if (IsHasContent) {
                clearCheckBoxes();
                showAmount(otherAmountInput.getText().toString().trim());
            }
        }
    };

    /**
     * 按钮点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click attached in initListeners lands here; ids not matched by the payment
            // rows or submit button are treated as preset checkboxes.
            int id = view.getId();

            if (id == R.id.rl_alipay) {
                // 支付宝支付
                alipaySelectIcon.setVisibility(View.VISIBLE);
                wxpaySelectIcon.setVisibility(View.GONE);
                payType = ALIPAY_TYPE;

            } else if (id == R.id.rl_wxpay) {
                // 微信支付
                alipaySelectIcon.setVisibility(View.GONE);
                wxpaySelectIcon.setVisibility(View.VISIBLE);
                payType = WXPAY_TYPE;

            } else if (id == R.id.tv_recharge_submit){
                // 去掉货币符号和小数部分，取出整数金额
                String stringText = amountText.getText().toString();
                // Parses the amount back from the display: "￥100.00" gives substring(1, 4) =
                // "100", dropping the currency sign and the ".00".
                String amount = stringText.substring(1,stringText.indexOf("."));
                if(payType == ALIPAY_TYPE){
                    //支付宝支付
                    if(AppUtils.isAlipayInstalled(BSPayActivity.this)){
                        payByAlipay(amount);
                    }else {
                        ToastUtils.showMessage("支付宝版本过低或未安装");
                    }
                } else if(payType == WXPAY_TYPE){
                    //微信支付
                    if(AppUtils.isAppInstalled(BSPayActivity.this,"com.tencent.mm")){
                        payByWechat(amount);
                    } else {
                        ToastUtils.showMessage("微信版本过低或未安装");
                    }
                }

            } else {
                // The tapped box has already toggled itself, so all boxes are cleared and the
                // tapped one is checked again. This keeps exactly one checked, even if it was
                // tapped while already checked.
                clearCheckBoxes();
                selectPurseOption(id);
            }
        }
    };

    /**
     * Maps a checkbox id to its preset, checks that box and shows the amount. An unmatched id, or
     * a list that is not five long, leaves "0", so the display becomes ￥0.00 and submit would send
     * "0".
     */
    private void selectPurseOption(int checkBoxId) {
        String stringAmount = "0";
        if (checkBoxes != null && checkBoxes.size() == 5) {
            if (checkBoxId == R.id.cb_purse_50) {
                checkBoxes.get(0).setChecked(true);
                stringAmount = "50";

            } else if (checkBoxId == R.id.cb_purse_100) {
                checkBoxes.get(1).setChecked(true);
                stringAmount = "100";

            } else if (checkBoxId == R.id.cb_purse_200) {
                checkBoxes.get(2).setChecked(true);
                stringAmount = "200";

            } else if (checkBoxId == R.id.cb_purse_500) {
                checkBoxes.get(3).setChecked(true);
                stringAmount = "500";

            } else if (checkBoxId == R.id.cb_purse_1000) {
                checkBoxes.get(4).setChecked(true);
                stringAmount = "1000";
            }
        }
        showAmount(stringAmount);
    }

    /**
     * 页面Resume -- 加载短信数量，刷新UI
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the balance is refreshed when the screen
        // regains focus, for example after a payment app returns.
        loadSmsBalance();
    }

    private void clearCheckBoxes() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).setChecked(false);
        }
    }

    private void showAmount(String amount) {

        // Html.fromHtml drops the tags, so the visible text is the currency sign, the amount and
        // ".00", e.g. "￥50.00"; the submit handler depends on this exact shape.
        String text = "<big><u><strong>" + String.format("￥%s.00", amount) + "</strong></u></big>";
        amountText.setText(Html.fromHtml(text));
    }

    private void payByAlipay(String amount){
        // Channel "1" marks Alipay in the order form, and the two user fields identify the
        // account.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("channel", "1")
                .addFormDataPart("amount", amount)
                .build();

        Observable observable;
        // Debuggable builds call alipayOrderDebug, and other builds call alipayOrder; both receive
        // the same form.
        if(AppUtils.isDebuggable(BSPayActivity.this))
            observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).alipayOrderDebug(requestBody);
        else
            observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).alipayOrder(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                JsonObject jsonObject=JsonUtils.parseJson(s);
                int code=JsonUtils.getInt(jsonObject,"code");
                // Only code 0 continues to payment; for any other code, and in onError, nothing is
                // shown to the user here.
                if (code==0){
                    String data=JsonUtils.getString(jsonObject,"data");
                    String outTradeNo=JsonUtils.getString(jsonObject,"outTradeNo");
                    com.xgr.easypay.a.a_2 mAliPayConfig = new com.xgr.easypay.a.a_2();
                    c mAliPayInfo=new c();
                    // The string under data is passed into the payment info object before the
                    // easypay call. In its callback, a, b and c show success, failure and cancel
                    // toasts.
                    mAliPayInfo.a(data);
                    com.xgr.easypay.a_2.a(mAliPayConfig, BSPayActivity.this, mAliPayInfo,new com.xgr.easypay.c.a_2() {
                        @Override
                        public void a() {
                            ToastUtils.showMessage("支付成功");
                        }

                        @Override
                        public void b() {
                            ToastUtils.showMessage("支付失败");
                        }

                        @Override
                        public void c() {
                            ToastUtils.showMessage("支付取消");
                        }
                    });
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });



    }
    private void payByWechat(String amount){
        // Same form as payByAlipay but with channel "2"; WeChat has no separate debug endpoint.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("channel", "2")
                .addFormDataPart("amount", amount)
                .build();

        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).wxpayOrder(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                Log.e("wxPay", "onNext");

                JsonObject jsonObject = JsonUtils.parseJson(s);
                int resultCode = JsonUtils.getInt(jsonObject, "code");
                if(resultCode == 0){
                    // The signing fields come from the nested data object, while newSign is read
                    // from the top level of the reply.
                    JsonObject jsonData = JsonUtils.parseJsonChild(s, "data");
                    String newSign = JsonUtils.getString(jsonObject, "newSign");
                    String sign = JsonUtils.getString(jsonData, "sign");
                    String timeStemp = JsonUtils.getString(jsonData, "timestamp");
                    String partneridw = JsonUtils.getString(jsonData, "partnerid");
                    String noncestr = JsonUtils.getString(jsonData, "nonceStr");
                    String prepayid = JsonUtils.getString(jsonData, "prepay_id");

                    // The app id is taken from a freshly constructed WXPayEntryActivity instance.
                    String wx_appid = new WXPayEntryActivity().getAppId();

                    com.xgr.easypay.d.a_2 mWxPayConfig = com.xgr.easypay.d.a_2.a(BSPayActivity.this, wx_appid);
                    com.xgr.easypay.d.b_2 mWxPayInfo = new com.xgr.easypay.d.b_2();
                    mWxPayInfo.b(timeStemp);
                    mWxPayInfo.a(newSign);
                    mWxPayInfo.g(prepayid);
                    mWxPayInfo.c(partneridw);
                    mWxPayInfo.e("YOUR_WECHAT_APP_ID");
                    mWxPayInfo.f(noncestr);
                    mWxPayInfo.d("Sign=WXPay");

                    // As with Alipay, the callback's a, b and c only show success, failure and
                    // cancel toasts.
                    com.xgr.easypay.a_2.a(mWxPayConfig, BSPayActivity.this, mWxPayInfo, new com.xgr.easypay.c.a_2() {
                        @Override
                        public void a() {
                            ToastUtils.showMessage("支付成功");
                        }

                        @Override
                        public void b() {
                            ToastUtils.showMessage("支付失败");
                        }

                        @Override
                        public void c() {
                            ToastUtils.showMessage("支付取消");
                        }
                    });
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }
    /**
     * 获取账户短信数量
     */
    private void loadSmsBalance() {
        // Returns without a request when getUser yields null.
        if (getUser() == null) return;

        MultipartBody.Builder builder = new MultipartBody.Builder();


        builder.addFormDataPart("_sydano_userId_", user.get_sydano_userId_());

        builder.addFormDataPart("_sydano_web_", user.get_sydano_web_());

        // 发起网络请求
        final Observable observable = ApiFactory.getInstance().createApi(BaseRetrofitService.class, Defaults.STRING_TYPE)
                .getHomePageData(builder.build());
        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                JsonObject jsonObject = JsonUtils.parseJson(s);
                int resultCode = JsonUtils.getInt(jsonObject, "code");
                // On code 0 the balance is cached under smsBalance in the "User" preferences, then
                // shown through StringUtils.dashIfBlank.
                if (resultCode == 0) {
                    String intodaySum = JsonUtils.getNestedString(jsonObject, "data", "today_instore");
                    String totalSum = JsonUtils.getNestedString(jsonObject, "data", "all_instore");
                    String smsBalance = JsonUtils.getNestedString(jsonObject, "data", "smsBalance");
                    String notice = JsonUtils.getNestedString(jsonObject, "data", "notice");

                    //更新数据信息
                    SpUtils.putStringPref("User", BSPayActivity.this, "smsBalance", smsBalance);

                    smsBalanceText.setText("余额：" + StringUtils.dashIfBlank(smsBalance));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
