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
 * A year / month picker at the bottom of the screen (the app's only mode: date mode 1, no time),
 * limited to the months from setDateRangeStart to setDateRangeEnd (an end before the start is
 * moved to the start). Confirming hands the selection to the listener as "yyyy", "MM", and ""
 * for the day and hour, which this mode has not.
 */
public class DateTimePicker {
    private final Activity activity;
    private String submitText;
    private String cancelText;
    private int startYear = 2000, startMonth = 1;
    private int endYear = 2099, endMonth = 12;
    private int selectedYear, selectedMonth;
    private OnYearMonthTimePickListener listener;
    private NumberPicker yearPicker, monthPicker;

    public interface OnYearMonthTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour);
    }

    /**
     * dateMode and timeMode are AndroidPicker's numbers; the app uses 1 (year and month) and -1
     * (no time), which is what this picker shows.
     */
    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        this.activity = activity;
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
    }

    public void setSubmitText(String submitText) {
        this.submitText = submitText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setDateRangeStart(int year, int month) {
        startYear = year;
        startMonth = month;
    }

    public void setDateRangeEnd(int year, int month) {
        endYear = year;
        endMonth = month;
    }

    /** The month the columns open on (day and hour are not shown); it is moved into the range when shown. */
    public void setSelectedItem(int year, int month, int day, int hour) {
        selectedYear = year;
        selectedMonth = month;
    }

    public void setOnDateTimePickListener(OnYearMonthTimePickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the picker over the given activity, or over the one it was made with when that is null.
     */
    public void show(Activity owner) {
        Activity host = owner != null ? owner : activity;
        startMonth = clamp(startMonth, 1, 12);
        endMonth = clamp(endMonth, 1, 12);
        if (endYear * 100 + endMonth < startYear * 100 + startMonth) {
            endYear = startYear;
            endMonth = startMonth;
        }
        selectedYear = clamp(selectedYear, startYear, endYear);
        selectedMonth = clamp(selectedMonth, minMonth(), maxMonth());

        final Dialog dialog = new Dialog(host);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
        if (cancelText != null) {
            cancelView.setText(cancelText);
        } else {
            cancelView.setText(R.string.cancel);
        }
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submitView = new TextView(host);
        if (submitText != null) {
            submitView.setText(submitText);
        } else {
            submitView.setText(R.string.confirm);
        }
        submitView.setPadding(padding, padding, padding, padding);
        submitView.setTextColor(host.getResources().getColor(R.color.base_color));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectedYear = yearPicker.getValue();
                selectedMonth = clamp(monthPicker.getValue(), minMonth(), maxMonth());
                if (listener != null) {
                    listener.onDateTimePicked(String.valueOf(selectedYear), twoDigits(selectedMonth), "", "");
                }
            }
        });
        header.addView(cancelView);
        header.addView(new View(host), new LinearLayout.LayoutParams(0, 1, 1));
        header.addView(submitView);
        root.addView(header);

        LinearLayout wheels = new LinearLayout(host);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        yearPicker = createColumn(host, wheels);
        monthPicker = createColumn(host, wheels);
        fillColumn(yearPicker, startYear, endYear, selectedYear, false);
        fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = newVal;
                selectedMonth = clamp(monthPicker.getValue(), minMonth(), maxMonth());
                fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
            }
        });
        root.addView(wheels);
        return root;
    }

    private static NumberPicker createColumn(Activity host, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(host);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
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

    private int minMonth() {
        return selectedYear == startYear ? startMonth : 1;
    }

    private int maxMonth() {
        return selectedYear == endYear ? endMonth : 12;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
