/*
 * Keeps the range and the selection in plain int fields and builds a fresh dialog on each show.
 * show first repairs the range, then moves the selection into it: year before month before day,
 * because the month bounds depend on the selected year and the day bounds on both year and month.
 * As the user turns the wheels, the column listeners keep the selected fields current and refill
 * the later columns with bounds for the new value; the confirm action reads only those fields.
 */
package cn.sydano.bsbase.weight;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.sydano.bsbase.R;

import java.util.Calendar;

/**
 * A year / month / day picker at the bottom of the screen, limited to the range set by
 * setRangeStart and setRangeEnd (an end before the start is moved to the start). Confirming hands
 * the selection to the date listener as "yyyy", "MM", "dd".
 */
public class DatePicker {
    private final Activity activity;
    /**
     * Read at each show, so it must be set before calling show.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight;
    private boolean resetWhileWheel = true;
    private int topPadding;
    private String titleText = "";
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2099, endMonth = 12, endDay = 31;
    /**
     * The wheel positions as numbers. They change as the wheels turn even if the dialog is then
     * closed without confirming, so the getters and the next show reflect the last wheel position,
     * not the last confirmation.
     */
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
        // Calendar months count from 0, hence the + 1. Today is only the starting selection.
        setSelectedItem(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /** True gives the three columns equal widths; false lets each take its own width. */
    public void setUseWeight(boolean useWeight) {
        // Read when the columns are built, so it must be set before show.
        this.useWeight = useWeight;
    }

    /** Space above the columns, in pixels. */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Values are stored as given; normalizeRange corrects out-of-range months and days only when
     * the picker is shown.
     */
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
        // titleView exists only after a show has built the content.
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
        return PickerDialog.twoDigits(selectedMonth);
    }

    public String getSelectedDay() {
        return PickerDialog.twoDigits(selectedDay);
    }

    /**
     * Shows the picker over the given activity, or over the one it was made with when that is null.
     */
    public void show(Activity owner) {
        Activity host = owner != null ? owner : activity;
        normalizeRange();
        // With a range ending at year 2025, month 6, day 30, a selection of 2030, 7, 15 becomes
        // year 2025, then month 6 because 2025 is the end year, then day 15, which fits within 30.
        selectedYear = PickerDialog.clamp(selectedYear, startYear, endYear);
        selectedMonth = PickerDialog.clamp(selectedMonth, minMonth(), maxMonth());
        selectedDay = PickerDialog.clamp(selectedDay, minDay(), maxDay());

        // Each show makes a new dialog and new views, replacing titleView and the three pickers.
        final Dialog dialog = PickerDialog.create(host);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        PickerDialog.show(dialog, createContent(host, dialog));
    }

    private View createContent(Activity host, final Dialog dialog) {
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(host);
        titleView.setText(titleText);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(host.getResources().getColor(R.color.base_text_color_black));
        // Confirm passes the fields that the column listeners have already updated, so the pickers
        // themselves are not read here.
        PickerDialog.addHeader(host, root, dialog, null, titleView, null, new Runnable() {
            @Override
            public void run() {
                if (datePickListener != null) {
                    datePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
                }
            }
        });

        LinearLayout wheels = new LinearLayout(host);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        wheels.setPadding(0, topPadding, 0, 0);
        yearPicker = createColumn(host, wheels);
        monthPicker = createColumn(host, wheels);
        dayPicker = createColumn(host, wheels);
        // The columns are filled in this order because the bounds of each later column depend on
        // the selected values settled before it.
        PickerDialog.fillColumn(yearPicker, startYear, endYear, selectedYear, false);
        PickerDialog.fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
        PickerDialog.fillColumn(dayPicker, minDay(), maxDay(), selectedDay, true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // selectedYear must change first, since minMonth and maxMonth read it. The month
                // is settled before the day for the same reason.
                selectedYear = newVal;
                selectedMonth = resetWhileWheel ? minMonth() : PickerDialog.clamp(selectedMonth, minMonth(), maxMonth());
                selectedDay = resetWhileWheel ? minDay() : PickerDialog.clamp(selectedDay, minDay(), maxDay());
                PickerDialog.fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
                PickerDialog.fillColumn(dayPicker, minDay(), maxDay(), selectedDay, true);
                if (wheelListener != null) {
                    // The index counts from the start year, so with a start year of 2000 a turn to
                    // 2024 reports 24.
                    wheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
                }
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMonth = newVal;
                // Only the day column depends on the month, so the year column is left as it is.
                selectedDay = resetWhileWheel ? minDay() : PickerDialog.clamp(selectedDay, minDay(), maxDay());
                PickerDialog.fillColumn(dayPicker, minDay(), maxDay(), selectedDay, true);
                if (wheelListener != null) {
                    // The index is relative to the first month shown: in the start year with start
                    // month 5, month 7 reports 2.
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
        NumberPicker picker = PickerDialog.addColumn(host, parent, useWeight);
        // Wrapping is off, so turning stops at the ends instead of jumping from the last value to
        // the first.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private void normalizeRange() {
        startMonth = PickerDialog.clamp(startMonth, 1, 12);
        // The day bound uses the month just corrected; start month 2 with day 31 in 2023 gives day
        // 28.
        startDay = PickerDialog.clamp(startDay, 1, daysIn(startYear, startMonth));
        endMonth = PickerDialog.clamp(endMonth, 1, 12);
        endDay = PickerDialog.clamp(endDay, 1, daysIn(endYear, endMonth));
        // Packing as year*10000 + month*100 + day orders dates as plain numbers. An end of 2024,
        // 3, 1 gives 20240301, which is less than 20240510 for a start of 2024, 5, 10, so the end
        // is moved to the start.
        if (endYear * 10000 + endMonth * 100 + endDay < startYear * 10000 + startMonth * 100 + startDay) {
            endYear = startYear;
            endMonth = startMonth;
            endDay = startDay;
        }
    }

    private int minMonth() {
        // Months before the start month are reachable only in later years.
        return selectedYear == startYear ? startMonth : 1;
    }

    private int maxMonth() {
        return selectedYear == endYear ? endMonth : 12;
    }

    private int minDay() {
        // The day floor applies only when the selection is in both the start year and the start
        // month.
        return selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
    }

    private int maxDay() {
        // Otherwise the month's real length applies, for example 29 for month 2 of 2024.
        return selectedYear == endYear && selectedMonth == endMonth
                ? endDay : daysIn(selectedYear, selectedMonth);
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the fields taken from the current time. The year, the zero-based month and
        // day 1 are then set, so getActualMaximum gives only that month's length.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
