/*
 * Shows one month of either consumption records (type 1) or charge records (any other type) as a
 * paged list, with the record count and total amount above it. initViews reads the type, builds
 * the toolbar and binds the views, and then loadDefaults puts today's month on the date button,
 * creates the adapter for that type and fires the first request. Each request sends the date
 * button's month and currentPage. The response parser appends the rows to a list shared with the
 * adapter, so load-more grows the list, while picking a new month first clears it through
 * resetPaging. The toolbar button emails an export of the same month after checking the user's
 * address.
 */
package cn.sydano.bsmine.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.DateUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsbase.weight.DateTimePicker;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.ChargeRecordAdapter;
import cn.sydano.bsmine.adapter.RecordAdapter;
import cn.sydano.bsmine.api.ApiService;
import cn.sydano.bsmine.model.ChargeRecordModel;
import cn.sydano.bsmine.model.RecordModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/activity/record")
public class RecordActivity extends BaseActivity {


    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    private ChargeRecordAdapter chargeAdapter;
    private RecordAdapter recordAdapter;

    private List<ChargeRecordModel> chargeRecords;
    private List<RecordModel> consumeRecords;

    private TextView totalsView;
    private Button dateButton;
    private DateTimePicker datePicker;
    /**
     * 1 selects consumption records; any other value, including 0 when the intent carries no
     * extras, selects charge records.
     */
    private int type;
    private Map<String, Integer> currentDate;

    /**
     * 1-based page number sent with every list request. Load-more raises it, a failed request
     * lowers it again, and picking a month resets it to 1.
     */
    private int currentPage =1;

    /**
     * Year and month last chosen in the picker, used as its initial selection. loadDefaults
     * replaces these literals before the picker can be opened.
     */
    private String selectedYear = "2018";
    private String selectedMonth = "02";
    private String selectedDay = "22";

    /**
     * Picker's lower bound: the date loadDefaults gets from addMonths with an offset of -3 from
     * today.
     */
    private String startYear = "2018";
    private String startMonth = "02";
    private String startDay = "22";


    /**
     * Today's date as strings; the picker's upper bound.
     */
    private String currentYear = "2018";
    private String currentMonth = "02";
    private String currentDay = "22";

    private Map<String, Integer> startDate;

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
        Bundle extras = getIntentExtras();
        if (extras!=null){
            type = extras.getInt("type");
        }
        // The type must be read before the toolbar, whose title depends on it. Views must be bound
        // before loadDefaults writes to the date button and the recycler view.
        initToolbar();
        bindViews();
        loadDefaults();
    }

    private void initToolbar() {
        // The title is the consumption title for type 1 and the charge title otherwise; the right
        // button carries the export label.
        IconTextView rightButton = setupToolbarWithRightButton(true, type == 1 ? R.string.record_title_use : R.string.record_title_charge , R.string.export_excel, R.id.pay_toolbar);
        rightButton.setTextColor(getResources().getColor(R.color.base_text_color_black));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = type == 1 ? "消费记录" : "充值记录";
                showExportDialog(title);
            }
        });
    }

    private void loadDefaults() {

        currentDate = DateFormatUtils.splitDateMillis(System.currentTimeMillis());

        currentYear = currentDate.get("year")+"";
        currentMonth = currentDate.get("month")+"";
        currentDay = currentDate.get("day")+"";

        selectedYear = currentYear;
        selectedMonth = currentMonth;
        selectedDay = currentDay;

        // The split result only feeds the start fields; the day part is stored but the picker uses
        // just year and month.
        startDate = DateFormatUtils.splitDateString(DateFormatUtils.addMonths(selectedYear+"-"+selectedMonth+"-"+selectedDay,-3));

        startYear = startDate.get("year")+"";
        startMonth = startDate.get("month")+"";
        startDay = startDate.get("day")+"";


        // This yyyy-MM text is what every list and export request sends as the "mouth" field, so
        // it must keep that format.
        String month = DateUtils.formatNow("yyyy-MM");
        dateButton.setText(month);

        // Both lists exist whatever the type, because resetPaging clears both of them.
        consumeRecords = new ArrayList<RecordModel>();
        chargeRecords = new ArrayList<ChargeRecordModel>();

        if (type == 1) {
            recordAdapter = new RecordAdapter(this);
            recordAdapter.setRecords(consumeRecords);
            recyclerView.setAdapter(recordAdapter);
            //消费记录
            loadConsumeRecords();
        } else {

            chargeAdapter = new ChargeRecordAdapter(this);
            chargeAdapter.setRecords(chargeRecords);
            recyclerView.setAdapter(chargeAdapter);
            //充值记录
            loadChargeRecords();
        }


    }

    /**
     * Requests one page of consumption records for the month on the date button; onNext passes the
     * raw JSON to showConsumeRecords, which appends it.
     */
    private void loadConsumeRecords() {

        User user = getUser();

        // Rows per page come from the "pageSize" form field (10).
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("mouth", dateButton.getText().toString())
                .addFormDataPart("currentPage", String.valueOf(currentPage))
                .addFormDataPart("pageSize", "10")
                .build();

        Observable observable = ApiFactory.getInstance().createApi(ApiService.class, Defaults.STRING_TYPE).getConsumeRecords(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, currentPage == 1, true, new RxCallback<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // The load-more ends, and the page that failed is asked for again next time.
                refreshLayout.finishLoadMore(false);
                if (currentPage > 1) {
                    currentPage -= 1;
                }
            }

            @Override
            public void onNext(String s) {

                // The footer's load-more state ends before parsing, whether or not the response
                // code turns out to be 0.
                refreshLayout.finishLoadMore();
                showConsumeRecords(s);

            }
        });


    }
    /**
     * Same form as loadConsumeRecords plus payStatus 1, sent to the charge endpoint; a failed page
     * is stepped back in the same way.
     */
    private void loadChargeRecords() {

        User user = getUser();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("mouth", dateButton.getText().toString())
                .addFormDataPart("currentPage", String.valueOf(currentPage))
                .addFormDataPart("payStatus", "1")
                .addFormDataPart("pageSize", "10")
                .build();

        Observable observable = ApiFactory.getInstance().createApi(ApiService.class, Defaults.STRING_TYPE).getChargeRecords(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {


            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishLoadMore(false);
                if (currentPage > 1) {
                    currentPage -= 1;
                }
            }

            @Override
            public void onNext(String s) {

                refreshLayout.finishLoadMore();

                if (type == 1) {
                    showConsumeRecords(s);
                } else {
                    showChargeRecords(s);
                }

            }
        });


    }

    /**
     * 显示充值记录
     */
    private void showChargeRecords(String s) {

        JsonObject result = JsonUtils.parseJson(s);
        int code = JsonUtils.getInt(result, "code");
        // Only code 0 changes the screen; any other code leaves the totals and the list as they
        // were.
        if (code == 0) {
            JsonObject data = JsonUtils.parseJsonChild(s, "data");
            JsonArray pageList = data.getAsJsonArray("pageList");

            String totalRecords = JsonUtils.getString(data, "totalCount");
            String totalMoney = JsonUtils.getString(data, "totalAmount");
            // Rounds the amount to three decimals, e.g. totalCount "5" with totalAmount "12.5" is
            // shown as 5条，￥12.500.
            totalMoney=String.format("%.3f",Float.valueOf(totalMoney));
            totalsView.setText(totalRecords + "条，￥" + totalMoney);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<ChargeRecordModel>>() {
            }.getType();
            // This page's rows are appended, so after page 2 the list holds pages 1 and 2. An
            // empty page adds nothing but still refreshes the adapter.
            List<ChargeRecordModel> charges = gson.fromJson(pageList, listType);

            if (charges.size() > 0) {
                chargeRecords.addAll(charges);
            }
            chargeAdapter.setRecords(chargeRecords);
            chargeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists and restarts at page 1 so the next response starts the shown month
     * afresh. The adapter is refreshed only when that response arrives.
     */
    private void resetPaging() {
        consumeRecords.clear();
        chargeRecords.clear();
        currentPage = 1;
    }
    /**
     * 显示消费记录
     */
    private void showConsumeRecords(String s) {

        JsonObject result = JsonUtils.parseJson(s);
        int code = JsonUtils.getInt(result, "code");
        if (code == 0){

            JsonObject data = JsonUtils.parseJsonChild(s, "data");
            // Consumption responses use their own keys: consumeList, totalConsumeCount and
            // totalConsumeAmount, rather than pageList, totalCount and totalAmount.
            JsonArray consumeList = data.getAsJsonArray("consumeList");

            String consume_count = JsonUtils.getString(data, "totalConsumeCount");
            String consume_money = JsonUtils.getString(data, "totalConsumeAmount");
            consume_money=String.format("%.3f",Float.valueOf(consume_money));

            String value = consume_count + "条，" + "￥" + consume_money;
            totalsView.setText(value);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<RecordModel>>() {
            }.getType();
            List<RecordModel> consumers = gson.fromJson(consumeList, listType);
            // Rows are appended as in showChargeRecords, so each load-more page extends the list.
            if (consumers.size() > 0) {
                consumeRecords.addAll(consumers);
            }
            recordAdapter.setRecords(consumeRecords);
            recordAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    private void bindViews() {
        totalsView = findViewById(R.id.tv_title);

        dateButton = findViewById(R.id.dateButton);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap, so its range and selection reflect the
                // fields as they are now.
                datePicker = new DateTimePicker(RecordActivity.this, 1, -1);

                datePicker.setSubmitText("确定");
                datePicker.setCancelText("取消");

                // parseIntOrZero turns the string fields back into numbers; the range runs from
                // the start month up to the current month.
                datePicker.setDateRangeEnd(parseIntOrZero(currentYear), parseIntOrZero(currentMonth));//停止日期
                datePicker.setDateRangeStart(parseIntOrZero(startYear), parseIntOrZero(startMonth));//开始日期

                // Day and hour are passed as 0; only year and month are chosen here.
                datePicker.setSelectedItem(parseIntOrZero(selectedYear), parseIntOrZero(selectedMonth), 0, 0);

                datePicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour) {

                        // Only year and month are kept. The button text built here becomes the
                        // month sent by the reload below and by any later export.
                        selectedYear = year;
                        selectedMonth = month;

                        dateButton.setText(year + "-" + month);

                        // 重新加载数据
                        resetPaging();
                        if (type == 1) {
                            loadConsumeRecords();
                        }else {
                            loadChargeRecords();
                        }

                    }
                });
                datePicker.show(RecordActivity.this);
            }
        });

        refreshLayout = this.findViewById(R.id.sr_layout);

        OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, and the request's onError steps it back
                // if the request fails.
                currentPage += 1;
                if (type == 1) {
                    loadConsumeRecords();
                } else {
                    loadChargeRecords();
                }
            }
        };
        // Pull-to-refresh is off, so the list only grows by load-more or is rebuilt by picking a
        // month.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(loadMoreListener);

        recyclerView = findViewById(R.id.my_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    }
    //显示导出数据对话框
    private void showExportDialog(String title) {

        // The stored email is checked first; a blank or badly formed address stops with a toast
        // and no dialog is shown.
        UserInfo userInfo = getUserInfo();
        String email = userInfo.getEmail();
        if (StringUtils.isBlank(email)) {
            ToastUtils.showMessage("您还没有设置邮箱地址");
            return;
        }
        if (!StringUtils.isEmail(email)) {
            ToastUtils.showMessage("邮箱格式不正确");
            return;
        }
        // %S upper-cases the email, and then the whole message is lower-cased, so the address is
        // shown in lower case.
        CommomDialog dialog = new CommomDialog(RecordActivity.this, R.style.dialog, String.format("系统将向%S发送一封邮件", email).toLowerCase(), new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {

                // Only the positive button sends the request; the dialog closes either way.
                if (confirm) {
                    sendExportRequest();
                }
                dialog.dismiss();
            }

        }).setNegativeButton("取消").setPositiveButton("发送")
                .setTitle(String.format("%s导出", title));
        dialog.show();
    }
    /**
     * Returns 0 for null or empty text; any other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)){
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * Sends the export for the month on the date button, with no paging fields. payStatus 1 is
     * added only for type 2, while every type other than 1 uses the charge export endpoint.
     */
    private void sendExportRequest() {

        User user = getUser();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("mouth", dateButton.getText().toString());

        if (type == 2) {
            builder.addFormDataPart("payStatus", "1");
        }

        MultipartBody requestBody = builder.build();

        Observable observable = null;
        if (type == 1){
            observable = ApiFactory.getInstance().createApi(ApiService.class, Defaults.STRING_TYPE).exportConsumeRecords(requestBody);
        }else {
            observable = ApiFactory.getInstance().createApi(ApiService.class, Defaults.STRING_TYPE).exportChargeRecords(requestBody);
        }

        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {

            @Override
            public void onNext(String s) {
                // The server's msg is toasted whatever the code says.
                JsonObject result = JsonUtils.parseJson(s);
                String msg = JsonUtils.getString(result, "msg");
                JsonUtils.getInt(result, "code");

                ToastUtils.showMessage(msg);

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
