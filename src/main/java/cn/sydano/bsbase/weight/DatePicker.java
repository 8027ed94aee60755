package cn.sydano.bsbase.weight;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.sydano.bsbase.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A year / month / day picker at the bottom of the screen, limited to the range set by
 * setRangeStart and setRangeEnd (an end before the start is moved to the start). Confirming hands
 * the selection to the date listener as "yyyy", "MM", "dd".
 */
public class DatePicker {
    private final Activity activity;
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight;
    private boolean resetWhileWheel = true;
    private int topPadding;
    private String titleText = "";
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2099, endMonth = 12, endDay = 31;
    private int selectedYear, selectedMonth, selectedDay;
    private OnYearMonthDayPickListener datePickListener;
    private OnWheelListener wheelListener;
    private TextView titleView;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /** Told after a column has turned; index is the position within that column. */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar today = Calendar.getInstance();
        setSelectedItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /** True gives the three columns equal widths; false lets each take its own width. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** Space above the columns, in pixels. */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** The date the columns open on; it is moved into the range when shown. */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    /**
     * True: turning the year or month moves the columns after it to their first entry. False:
     * they keep their value where the new range allows it.
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /** Also changes the title of a picker already on screen. */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.datePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.wheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return twoDigits(selectedMonth);
    }

    public String getSelectedDay() {
        return twoDigits(selectedDay);
    }

    /**
     * Shows the picker over the given activity, or over the one it was made with when that is null.
     */
    public void show(Activity owner) {
        Activity host = owner != null ? owner : activity;
        normalizeRange();
        selectedYear = clamp(selectedYear, startYear, endYear);
        selectedMonth = clamp(selectedMonth, minMonth(), maxMonth());
        selectedDay = clamp(selectedDay, minDay(), maxDay());

        final Dialog dialog = new Dialog(host);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(createContent(host, dialog));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private View createContent(Activity host, final Dialog dialog) {
        int padding = Math.round(12 * host.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(host);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = new TextView(host);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        titleView = new TextView(host);
        titleView.setText(titleText);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(host.getResources().getColor(R.color.base_text_color_black));
        TextView confirmView = new TextView(host);
        confirmView.setText(R.string.confirm);
        confirmView.setPadding(padding, padding, padding, padding);
        confirmView.setTextColor(host.getResources().getColor(R.color.base_color));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (datePickListener != null) {
                    datePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
                }
            }
        });
        header.addView(cancelView);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(confirmView);
        root.addView(header);

        LinearLayout wheels = new LinearLayout(host);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        wheels.setPadding(0, topPadding, 0, 0);
        yearPicker = createColumn(host, wheels);
        monthPicker = createColumn(host, wheels);
        dayPicker = createColumn(host, wheels);
        fillColumn(yearPicker, startYear, endYear, selectedYear, false);
        fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
        fillColumn(dayPicker, minDay(), maxDay(), selectedDay, true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = newVal;
                selectedMonth = resetWhileWheel ? minMonth() : clamp(selectedMonth, minMonth(), maxMonth());
                selectedDay = resetWhileWheel ? minDay() : clamp(selectedDay, minDay(), maxDay());
                fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
                fillColumn(dayPicker, minDay(), maxDay(), selectedDay, true);
                if (wheelListener != null) {
                    wheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
                }
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMonth = newVal;
                selectedDay = resetWhileWheel ? minDay() : clamp(selectedDay, minDay(), maxDay());
                fillColumn(dayPicker, minDay(), maxDay(), selectedDay, true);
                if (wheelListener != null) {
                    wheelListener.onMonthWheeled(newVal - minMonth(), getSelectedMonth());
                }
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedDay = newVal;
                if (wheelListener != null) {
                    wheelListener.onDayWheeled(newVal - minDay(), getSelectedDay());
                }
            }
        });
        root.addView(wheels);
        return root;
    }

    private NumberPicker createColumn(Activity host, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(host);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private static void fillColumn(NumberPicker picker, int min, int max, int value, boolean twoDigits) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = twoDigits ? twoDigits(min + i) : String.valueOf(min + i);
        }
        // The labels must be cleared first: their count has to fit the range at every step.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
    }

    private void normalizeRange() {
        startMonth = clamp(startMonth, 1, 12);
        startDay = clamp(startDay, 1, daysIn(startYear, startMonth));
        endMonth = clamp(endMonth, 1, 12);
        endDay = clamp(endDay, 1, daysIn(endYear, endMonth));
        if (endYear * 10000 + endMonth * 100 + endDay < startYear * 10000 + startMonth * 100 + startDay) {
            endYear = startYear;
            endMonth = startMonth;
            endDay = startDay;
        }
    }

    private int minMonth() {
        return selectedYear == startYear ? startMonth : 1;
    }

    private int maxMonth() {
        return selectedYear == endYear ? endMonth : 12;
    }

    private int minDay() {
        return selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
    }

    private int maxDay() {
        return selectedYear == endYear && selectedMonth == endMonth
                ? endDay : daysIn(selectedYear, selectedMonth);
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
