/*
 * Edits a start and end time. Both are read from the user info and shown, each can be changed with
 * a TimePicker, and the save button returns the pair to the caller. Callers open it with start()
 * and a request code, and get the startTime and endTime extras back with RESULT_OK. The click
 * listener sets selectedPeriod before each picker opens, which decides which field a pick writes.
 * lastHour and lastMinute keep each period's latest pick so the other picker's range can be
 * bounded.
 */
package cn.sydano.bsmine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.UiUtils;
import cn.sydano.bsbase.weight.picker.TimePicker;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.model.MineModel;
import cn.sydano.bsmine.model.impl.MineModelImpl;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.Calendar;

@Route(path = "/bsmine/activity/time")
public class TimeActivity extends BaseActivity {
    private TextView timeText;
    private TextView morningView;
    private TextView afternoonView;
    private TextView saveView;
    /**
     * 0 means the start (morning) field is being edited and 1 the end (afternoon) field. The same
     * value indexes lastHour and lastMinute.
     */
    private int selectedPeriod = 0;
    private String startTime;
    private String endTime;
    private UserInfo userInfo;

    /**
     * The time last picked for each period, indexed like selectedPeriod. -1 means nothing has been
     * picked yet.
     */
    private int[] lastHour = {-1, -1};
    private int[] lastMinute = {-1, -1};

    MineModel model = new MineModelImpl();

    /**
     * Opens the screen for a result, so the caller receives the reply in onActivityResult under
     * requestCode.
     */
    public static void start(Activity activity, Bundle inBundle, int requestCode){
        Intent intent = new Intent(activity, TimeActivity.class);
        intent.putExtras(inBundle);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time;
    }

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
        initToolbar();
        bindViews();
        setListeners();
    }

    private void initToolbar() {
        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.backIcon = R.string.iconfont_back;

        toolbarConfig.titleResId = R.string.setting_time;
        toolbarConfig.showBack = true;
        setupToolbar(R.id.time_toolbar, toolbarConfig);
    }

    private void bindViews(){
        userInfo = getUserInfo();
        startTime = userInfo.getStartTime();
        endTime = userInfo.getEndTime();


        timeText = findViewById(R.id.time);
        timeText.setText(startTime + " - " + endTime);
        morningView = findViewById(R.id.morning_fill);
        afternoonView = findViewById(R.id.afternoon_fill);
        saveView = findViewById(R.id.saveTime);

        // Both fields share one drawable: a transparent fill with a 2-pixel light-gray border.
        GradientDrawable drawable=new GradientDrawable();
        drawable.setColor(Color.parseColor("#00ffffff"));
        drawable.setStroke(2, Color.LTGRAY);

        morningView.setBackground(drawable);
        morningView.setHintTextColor(Color.LTGRAY);
        morningView.setText(startTime);

        afternoonView.setBackground(drawable);
        afternoonView.setHintTextColor(Color.LTGRAY);
        afternoonView.setText(endTime);
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.morning_fill) {
                selectedPeriod = 0;
                onTimePicker(v);

            } else if (id == R.id.afternoon_fill) {
                selectedPeriod = 1;
                onTimePicker(v);

            } else if (id == R.id.saveTime) {
                saveTime();

            }
        }
    };

    public void onTimePicker(View view){
        // When the other period has not been picked yet, these defaults allow the whole day, 00:00
        // to 23:59.
        int minHour = 0;
        int minMinute = 0;
        int maxHour = 23;
        int maxMinute = 59;

        // the last picked time bounds the range of the other period
        if (selectedPeriod == 1) {
            // For example, after picking 09:30 for the start, the end picker's range begins at
            // 09:30; an earlier end pick caps the start picker the same way.
            if (lastHour[0] != -1) {
                minHour = lastHour[0];
                minMinute = lastMinute[0];
            }
        }
        if (selectedPeriod == 0) {
            if (lastHour[1] != -1) {
                maxHour = lastHour[1];
                maxMinute = lastMinute[1];
            }
        }

        TimePicker picker = new TimePicker(this, 3);
        picker.setUseWeight(false);
        picker.setCycleDisable(false);
        picker.setRangeStart(minHour, minMinute);
        picker.setRangeEnd(maxHour, maxMinute);
        picker.setSelectedItem(12, 0);
        Calendar now = Calendar.getInstance();
        // The current time replaces the 12:00 selection set just before, so the picker opens at
        // the present hour and minute.
        picker.setSelectedItem(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.setTopLineVisible(false);
        picker.setTextPadding(UiUtils.dpToPx(this, 15f));
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                if (selectedPeriod == 1) {
                    // The hour and minute strings are joined as given. For example, "09" and "30"
                    // become "09:30".
                    endTime = hour + ":" + minute;
                    afternoonView.setText(endTime);
                } else {
                    startTime = hour + ":" + minute;
                    morningView.setText(startTime);
                }
                // The picker's strings are parsed back to numbers, so "09" becomes 9, to serve as
                // range bounds on the next opening.
                lastHour[selectedPeriod] = Integer.parseInt(hour);
                lastMinute[selectedPeriod] = Integer.parseInt(minute);
            }
        });

        picker.show();
    }
    private void saveTime(){
        // The model call receives startTime and endTime. The result goes back to the caller only
        // when the callback runs, and the callback does not use its data argument.
        model.queryRecords(this, new ValueCallback<String>() {
            @Override
            public void accept(String data) {
                returnResult("startTime",startTime,"endTime",endTime);
            }
        }, startTime, endTime);
    }

    private void setListeners() {
        morningView.setOnClickListener(clickListener);
        afternoonView.setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
    }
    private void returnResult(String start ,String startTimeResult,String end,String endTimeResult) {
        // Because getIntent() is reused, any extras this screen was started with are returned
        // along with startTime and endTime.
        setResult(RESULT_OK, getIntent()
                .putExtra(start, startTimeResult)
                .putExtra(end, endTimeResult));
        finish();
    }
}
