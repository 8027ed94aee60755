/*
 * Works like DatePicker but with two columns, and keeps the month less closely in step. The month
 * column has no change listener, so selectedMonth is updated only when the year turns or on
 * confirm, each time from the month column's current value. show repairs the range and moves the
 * selection into it, year before month, because the month bounds depend on the selected year.
 * dateMode and timeMode are not read.
 */
package cn.sydano.bsbase.weight;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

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

    /**
     * The labels are handed to the header when the content is built, so they must be set before
     * show.
     */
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
        startMonth = PickerDialog.clamp(startMonth, 1, 12);
        endMonth = PickerDialog.clamp(endMonth, 1, 12);
        // Packed as year*100 + month, so an end of 2023, 12 is 202312. An end whose number is
        // below the start's is replaced by the start.
        if (endYear * 100 + endMonth < startYear * 100 + startMonth) {
            endYear = startYear;
            endMonth = startMonth;
        }
        selectedYear = PickerDialog.clamp(selectedYear, startYear, endYear);
        // Done after the year is in range: with an end of 2024, 3 and a selection of 2024, 11, the
        // month becomes 3.
        selectedMonth = PickerDialog.clamp(selectedMonth, minMonth(), maxMonth());

        final Dialog dialog = PickerDialog.create(host);
        PickerDialog.show(dialog, createContent(host, dialog));
    }

    private View createContent(Activity host, final Dialog dialog) {
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);

        PickerDialog.addHeader(host, root, dialog, cancelText, null, submitText, new Runnable() {
            @Override
            public void run() {
                // Both columns are read here, because turning only the month never updates
                // selectedMonth. The month is clamped again against the bounds of the year just
                // read.
                selectedYear = yearPicker.getValue();
                selectedMonth = PickerDialog.clamp(monthPicker.getValue(), minMonth(), maxMonth());
                if (listener != null) {
                    listener.onDateTimePicked(String.valueOf(selectedYear), PickerDialog.twoDigits(selectedMonth), "", "");
                }
            }
        });

        LinearLayout wheels = new LinearLayout(host);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        yearPicker = createColumn(host, wheels);
        monthPicker = createColumn(host, wheels);
        PickerDialog.fillColumn(yearPicker, startYear, endYear, selectedYear, false);
        PickerDialog.fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = newVal;
                // Uses the month still showing rather than the stored one, so the user's month
                // survives a year change when the new year allows it; a month outside the new
                // bounds is clamped.
                selectedMonth = PickerDialog.clamp(monthPicker.getValue(), minMonth(), maxMonth());
                PickerDialog.fillColumn(monthPicker, minMonth(), maxMonth(), selectedMonth, true);
            }
        });
        root.addView(wheels);
        return root;
    }

    private static NumberPicker createColumn(Activity host, LinearLayout parent) {
        // Always equal widths here, unlike the setting DatePicker offers.
        NumberPicker picker = PickerDialog.addColumn(host, parent, true);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private int minMonth() {
        // Same bound rules as DatePicker: the start month limits only the start year, and the end
        // month limits only the end year.
        return selectedYear == startYear ? startMonth : 1;
    }

    private int maxMonth() {
        return selectedYear == endYear ? endMonth : 12;
    }
}
