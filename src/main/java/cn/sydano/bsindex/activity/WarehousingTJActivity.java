/*
 * Shows per-day, per-company counts (storage, sign, dispatch, residence, return) for a date range
 * in an ExcelPanel table, and emails an export on request. initViews finds the views, sets today
 * on both date fields, runs a first query, then binds one shared click listener. The date fields
 * open a DatePicker whose range showDatePicker derives from today and the chosen start date.
 * Search passes both dates and the company id held in expIdView to queryData, which turns the
 * response into header pairs, count rows and totals for the adapter. Export checks the user's
 * email and, once the user confirms, posts the same filters.
 */
package cn.sydano.bsindex.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.utils.UiUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsbase.weight.DatePicker;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsexcel.ExcelPanel;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.adapter.WarehouseTableAdapter;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.ScanRecord;
import cn.sydano.bsindex.model.TextPair;
import cn.sydano.bsindex.model.ValueHolder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsindex/activity/warehousingtj")
public class WarehousingTJActivity extends BaseActivity implements ExcelPanel.OnLoadMoreListener {
    private   ExcelPanel excelPanel;
    private WarehouseTableAdapter adapter;
    private TextView expNameView,startTimeView,endTimeView,searchView;
    private RelativeLayout emptyLayout;
    private IconTextView  exportView;
    /**
     * expIdView is built in code rather than found in the layout.
     */
    private TextView companyView,expIdView;
    private LinearLayout expLayout;

    /**
     * Today's year, month and day as integers, set once in initData; the picker ranges are derived
     * from it.
     */
    private Map<String, Integer> dateMap;
    /**
     * The last picked start date as strings; initData overwrites these literals before the
     * listeners that open the picker are bound.
     */
    private String year = "2018", month = "02", day = "22";
    /**
     * Tags passed to showDatePicker to tell the start field from the end field.
     */
    private final String startTag = "first", endTag = "second";
    /**
     * Reused across queries and cleared only when a response succeeds.
     */
    private ArrayList<ScanRecord> records =  new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warehousingtj;
    }

    @Override
    protected void initViews() {
        findViews();
        initData();
        bindListeners();
    }

    private void findViews() {
        setStatusBar(true, false, false);//状态栏颜色

        // The toolbar's right button is the export trigger.
        exportView = setupToolbarWithRightButton(true,R.string.warehousing_tj,R.string.export_excel,R.id.warehous_tj_toolbar);
        excelPanel = findViewById(R.id.ep_content);
        expNameView = findViewById(R.id.tv_warehous_exp_name);
        startTimeView = findViewById(R.id.tv_warehous_start_time);
        endTimeView = findViewById(R.id.tv_warehous_end_time);
        searchView = findViewById(R.id.tv_warehous_search);
        emptyLayout =  findViewById(R.id.rl_warehous_empty);
        expLayout =  findViewById(R.id.ll_warehous_express);
        companyView = findViewById(R.id.tv_exp_company);
        // This view never enters the layout. It is handed to showExpressPicker together with
        // companyView, and search and export read its text as the expId filter.
        expIdView = new TextView(this);

    }

    private void initData() {
        // The adapter gets the same clickListener; onClick compares views by identity, so only the
        // five bound views trigger any action.
        adapter = new WarehouseTableAdapter(this,clickListener);
        excelPanel.setAdapter(adapter);
        excelPanel.setOnLoadMoreListener(this);
        //确定当前默认的各种时间
        dateMap =  DateFormatUtils.splitDateMillis(System.currentTimeMillis());
        // String.valueOf gives the plain digits with no padding, so February becomes "2";
        // parseIntSafe reads these back for the picker.
        year =  ""+String.valueOf(dateMap.get("year"));
        month =  ""+String.valueOf(dateMap.get("month"));
        day =  ""+String.valueOf(dateMap.get("day"));
        String today = DateFormatUtils.getToday();
        startTimeView.setText(today);
        endTimeView.setText(today);

        // The first query covers only today, with an empty expId, asking for page 1 with up to
        // 2000 rows.
        queryData("",today,today,"1","2000");

    }



    private void bindListeners() {
        exportView.setOnClickListener(clickListener);
        startTimeView.setOnClickListener(clickListener);
        endTimeView.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        expLayout.setOnClickListener(clickListener);

    }

    /**
     * Labels in the same order as the columns of buildRows and the totals in titles; changing one
     * order without the others mislabels the data.
     */
    private List<ValueHolder> getSummaryItems(){
        List<ValueHolder> summaries = new ArrayList<>();
        summaries.add(new ValueHolder(R.string.warehous_num));
        summaries.add(new ValueHolder(R.string.sign_num));
        summaries.add(new ValueHolder(R.string.dispatch_num));
        summaries.add(new ValueHolder(R.string.retention_num));
        summaries.add(new ValueHolder(R.string.return_num));
        return summaries;
    }

    private List<TextPair> buildHeaders(ArrayList<ScanRecord> records) {
        List<TextPair> headers = new ArrayList<>();
        for(int i =0; i < records.size() ; i++){
            // substring(2) drops the query date's first two characters, e.g.
            // "2018-02-22" becomes "18-02-22"; a date shorter than two characters throws.
            headers.add(new TextPair(records.get(i).getQueryDate().substring(2),records.get(i).getExpName()));
        }
        return headers;

    }

    /**
     * Each record becomes one row of five counts turned into strings, in the order storage, sign,
     * dispatch, residence, return.
     */
    private List<List<String>> buildRows(ArrayList<ScanRecord> records) {
        List<List<String>> rows = new ArrayList<>();
        for(int i =0; i < records.size() ; i++){
            List<String> row = new ArrayList<>();
            rows.add(row);
            // Columns: storage, sign, dispatch, residence, return.
            row.add(""+records.get(i).getStorageCount());
            row.add(""+records.get(i).getSignCount());
            row.add(""+records.get(i).getDispatchCount());
            row.add(""+records.get(i).getResidenceCount());
            row.add(""+records.get(i).getReturnCount());

        }
        return rows;
    }
    private void queryData(String expId, String beginTime, String endTime, String currentPage, String pageSize){
        // A range that fails the 31-day check stops here with a toast, before any request is sent.
        if(!DateFormatUtils.isWithinDays(beginTime, endTime, 31)){
            ToastUtils.showMessage("查询跨度最多为30天");
            return;
        }
        // Every request carries the two identifiers taken from the logged-in user.
        User user = getUser();

        // A multipart form holding the filters and paging, with type fixed at "0".
        MultipartBody postBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expId", expId)
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime)
                .addFormDataPart("currentPage", currentPage)
                .addFormDataPart("pageSize", pageSize)
                .addFormDataPart("type", "0")
                .build();

        Observable observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .dayStatistics(postBody);
        ApiFactory.getInstance().setObservable(WarehousingTJActivity.this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(String json) {
                JsonObject root = JsonUtils.parseJson(json);
                int code =  JsonUtils.getInt(root,"code");
                // A non-zero code leaves records, the table and the empty view unchanged.
                if(code == 0) {
                    JsonObject dataObj = JsonUtils.parseJsonChild(json,"data");
                    // Keys are read exactly as the response spells them, e.g. totalStoregeCount
                    // and totalDidpatchCount here and storgeCount for each item.
                    int totalStoregeCount =  JsonUtils.getInt(dataObj,"totalStoregeCount");
                    int totalReturnCount =  JsonUtils.getInt(dataObj,"totalReturnCount");
                    int totalSignCount =  JsonUtils.getInt(dataObj,"totalSignCount");
                    int totalDidpatchCount =  JsonUtils.getInt(dataObj,"totalDidpatchCount");
                    int totalResidenceCount =  JsonUtils.getInt(dataObj,"totalResidenceCount");

                    JsonArray resultJson = JsonUtils.getJsonArray(dataObj,"result");
                    // Cleared only after a successful code, so a failed query keeps the old
                    // records instead of mixing them with new ones.
                    records.clear();

                    for(int i = 0 ; i < resultJson.size() ; i++){
                        ScanRecord record = new ScanRecord();
                        JsonObject child =  resultJson.get(i).getAsJsonObject();
                        record.setQueryDate( JsonUtils.getString(child,"queryDate"));
                        // Headers and rows never read the express company id.
                        record.setExpId( JsonUtils.getInt(child,"expId"));
                        record.setExpName(JsonUtils.getString(child,"expName"));
                        record.setStorageCount(JsonUtils.getInt(child,"storgeCount"));
                        record.setSignCount(JsonUtils.getInt(child,"signCount"));
                        record.setResidenceCount(JsonUtils.getInt(child,"residenceCount"));
                        record.setDispatchCount(JsonUtils.getInt(child,"dispatchCount"));
                        record.setReturnCount(JsonUtils.getInt(child,"returnCount"));
                        records.add(record);
                        LogUtils.debug(record.getExpName());

                    }
                    List<TextPair> headers = buildHeaders(records);
                    List<List<String>> rows  = buildRows(records);
                    // Totals follow the row order, e.g. totals 5, 3, 1, 0, 1 give titles
                    // "5","3","1","0","1" under the storage, sign, dispatch, residence and return
                    // labels.
                    ArrayList<String> titles = new ArrayList<>(Arrays.asList("" + totalStoregeCount, "" + totalSignCount, "" + totalDidpatchCount, "" + totalResidenceCount, "" + totalReturnCount));
                    /**
                     * header 是 快递公司，rows 是 快递公司的 入库，签收..数据
                     */

                    if(headers != null && headers.size() > 0){
                        hideLayout(emptyLayout);
                        adapter.setAllData(titles,headers,getSummaryItems(),rows);
                        // Header and footer are switched off after each data set; the load-more
                        // callbacks below do nothing.
                        adapter.disableHeader();
                        adapter.disableFooter();
                        adapter.notifyDataSetChanged();
                    }else{
                        // buildHeaders never returns null, so this branch means an empty result;
                        // only the empty layout is shown and the adapter keeps its earlier data.
                        showLayout(emptyLayout);
                    }


                }
            }
        });
    }

    /**
     * Posts the same filters as queryData without paging; only the server's msg is shown as a
     * toast, and the code value does not change what happens.
     */
    private void exportExcel( String expId, String beginTime, String endTime) {

        User  user =  getUser();
        MultipartBody postBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expId", expId)
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime)
                .build();

        Observable observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .getAttachmentManage(postBody);
        ApiFactory.getInstance().setObservable(WarehousingTJActivity.this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(String json) {

                JsonObject jsonObj =  JsonUtils.parseJson(json);
                int code =  JsonUtils.getInt(jsonObj,"code");
                String msg = JsonUtils.getString(jsonObj,"msg");
                if(StringUtils.isNotBlank(msg)){
                    ToastUtils.showMessage(msg);
                }

            }
        });
    }

    /**
     * The start picker allows the first day of the month three months back up to today. The end
     * picker starts at the chosen start date and ends at most one month past the start month,
     * never past today's month.
     */
    public void showDatePicker(final String pickerType) {
        int startYear = dateMap.get("year");

        int startMonth = getStartMonth(dateMap.get("month"));
        int startDay = 1;

        int endYear = dateMap.get("year");
        int endMonth = dateMap.get("month");
        int endDay = dateMap.get("day");

        // When the start month wraps past January the year steps back one: today 2018-02-22 gives a
        // range starting 2017-11-01.
        startYear = getStartMonth(dateMap.get("month")) > dateMap.get("month") ? startYear - 1 : startYear;
        startMonth = getStartMonth(dateMap.get("month"));
        String title = "选择开始时间";


        if (endTag.equals(pickerType)) {

            // Picker strings may carry leading zeros such as "01"; Integer.parseInt reads them as
            // 1.
            startYear = parseIntSafe(year);
            startMonth = parseIntSafe(month) ;
            startDay = parseIntSafe(day);

            int nextMonth = startMonth + 1;

            // Example with today 2018-02-22 and start 2018-01-10: nextMonth 2 is not below 2, so
            // the end stays at month 2, and endDay is max(10, 22) = 22, giving a range of
            // 2018-01-10 to 2018-02-22.
            endYear = (endYear - startYear < 0 ? startYear : endYear);
            endMonth = nextMonth < endMonth ? nextMonth : endMonth;
            // A December start crossing into the next year takes the smaller day: start 2017-12-05
            // with today 2018-02-22 gives an end of 2018-02-05.
            if (parseIntSafe(month) >= 12 && endYear > startYear) {
                endDay = startDay < endDay ? startDay : endDay;
            } else {
                endDay = startDay > endDay ? startDay : endDay;
            }
            title = "选择结束时间";
        }
        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(UiUtils.dpToPx(this, 10.0F));
        picker.setRangeEnd(endYear, endMonth, endDay);
        picker.setRangeStart(startYear, startMonth, startDay);
        // Both pickers open at the stored start date.
        picker.setSelectedItem(parseIntSafe(year), parseIntSafe(month), parseIntSafe(day));
        picker.setResetWhileWheel(false);
        picker.setTitleText(title);

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The date is the picker's three strings joined with "-", and that text is what
                // queryData later receives.
                final String currentTime = year + "-" + month + "-" + day;
                // An end pick only changes the end field and leaves the stored start date alone.
                if (endTag.equals(pickerType)) {
                    endTimeView.setText(currentTime);
                } else {
                    // Storing the start date is what lets the next end picker take its range from
                    // it.
                    WarehousingTJActivity.this.year = year;
                    WarehousingTJActivity.this.month = month;
                    WarehousingTJActivity.this.day = day;

                    int endDay = dateMap.get("day");
                    String endDate = endTimeView.getText().toString();
                    // A start date after the current end date also moves the end date, keeping the
                    // range in order.
                    boolean isAfter = DateFormatUtils.isDateAfter(currentTime, endDate);
                    if (isAfter) {
                        endTimeView.setText(currentTime);
                    }
                    startTimeView.setText(currentTime);
                }
            }
        });
        // The title follows the wheels so it always shows the date currently selected.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show(WarehousingTJActivity.this);
    }


    private int parseIntSafe(String value) {
        // An empty string gives 0; any other text that is not a number throws
        // NumberFormatException.
        return android.text.TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }


    /**
     * Goes three months back, e.g. 5 gives 2 and 2 gives 11; a result above the month means
     * showDatePicker uses the previous year.
     */
    private int getStartMonth(int month) {
        int result;
        result = month - 3;
        if (result <= 0) {
            return result + 12;
        }
        return result;
    }

    /**
     * Reads the dates shown in the fields and the company id in expIdView, then asks for page 1
     * with size 2000.
     */
    private void search(){
        String startTime = startTimeView.getText().toString();
        String endTime = endTimeView.getText().toString();
        queryData( expIdView.getText().toString(),startTime,endTime,"1","2000");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String currentDate = (String) v.getTag();
            if (v == exportView) {
                UserInfo userInfo = getUserInfo();
                // Export needs an email address that passes StringUtils.isEmail; a missing or
                // malformed address stops here with an error toast.
                if(userInfo == null || StringUtils.isBlank(userInfo.getEmail())){
                    ToastUtils.showError("您还没有设置邮箱地址");
                    return ;
                }

                if(!StringUtils.isEmail(userInfo.getEmail())){
                    ToastUtils.showError("邮箱格式不正确");
                    return ;
                }

                CommomDialog dialog = new CommomDialog(WarehousingTJActivity.this, R.style.dialog, String.format("系统将向%S发送一封邮件",userInfo.getEmail()).toLowerCase(), new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // The filters are read when the user confirms, not when the dialog
                            // opens.
                            String startTime = startTimeView.getText().toString();
                            String endTime = endTimeView.getText().toString();
                            String expId = expIdView.getText().toString();

                            exportExcel(expId,startTime,endTime);

                        }
                        // The dialog closes on either button.
                        dialog.dismiss();

                    }
                }).setNegativeButton("取消").setPositiveButton("发送").setTitle("确认发送");
                dialog.show();

            } else if (v == startTimeView) {
                showDatePicker(startTag);
            } else if (v == endTimeView) {
                showDatePicker(endTag);
            }else if(v ==expLayout){

                showExpressPicker(companyView,expIdView,expLayout,false);

            } else if(v ==searchView){

                search();
            }
        }
    };

    @Override
    public void onLoadHistory() {

    }

    @Override
    public void onLoadMore() {

    }
}
