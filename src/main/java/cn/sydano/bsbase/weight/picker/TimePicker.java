/*
 * Builds a bottom dialog of two NumberPicker columns, hours then minutes, through the PickerDialog
 * helpers, and reports the chosen time on confirm. Setters only store values; show() clamps the
 * range and the selection and builds a new dialog each time. The minute column's bounds depend on
 * the selected hour (only the start and end hours are cut short), so the hour column's change
 * listener refills the minute column, and the confirm action clamps the minute again before
 * formatting both numbers with twoDigits.
 */
package cn.sydano.bsbase.weight.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.weight.PickerDialog;

/**
 * An hour / minute picker on the 24-hour clock at the bottom of the screen, limited to the range
 * set by setRangeStart and setRangeEnd (an end before the start is moved to the start). Confirming
 * hands the selection to the time listener as "HH", "mm".
 */
public class TimePicker {
    private final Activity activity;
    private boolean useWeight;
    /**
     * True by default, so columns stop at their ends instead of wrapping.
     */
    private boolean cycleDisable = true;
    private boolean topLineVisible = true;
    private int textPadding;
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
    /**
     * Stays 0:00 unless set; show() moves it into the range.
     */
    private int selectedHour, selectedMinute;
    private OnTimePickListener timePickListener;
    private NumberPicker hourPicker, minutePicker;

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    /**
     * mode is AndroidPicker's number for the clock; the app uses 3, the 24-hour clock, which is
     * the one this picker shows.
     */
    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    /** True gives both columns equal widths; false lets each take its own width. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** False lets a column run on from its last entry to its first. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setRangeStart(int hour, int minute) {
        startHour = hour;
        startMinute = minute;
    }

    public void setRangeEnd(int hour, int minute) {
        endHour = hour;
        endMinute = minute;
    }

    /** The time the columns open on; it is moved into the range when shown. */
    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    /** The line along the top edge of the picker. */
    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    /** Space left and right of each column's numbers, in pixels. */
    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.timePickListener = listener;
    }

    public void show() {
        startHour = PickerDialog.clamp(startHour, 0, 23);
        startMinute = PickerDialog.clamp(startMinute, 0, 59);
        endHour = PickerDialog.clamp(endHour, 0, 23);
        endMinute = PickerDialog.clamp(endMinute, 0, 59);
        // Compares both times as minutes of the day: a start of 9:30 (570) and an end of 8:00
        // (480) set the end to 9:30, so only 9:30 can be picked.
        if (endHour * 60 + endMinute < startHour * 60 + startMinute) {
            endHour = startHour;
            endMinute = startMinute;
        }
        // The hour must be clamped first because minMinute and maxMinute read selectedHour: with a
        // range of 9:30 to 17:15 and a selection of 9:10, the hour stays 9 and the minute rises to
        // 30.
        selectedHour = PickerDialog.clamp(selectedHour, startHour, endHour);
        selectedMinute = PickerDialog.clamp(selectedMinute, minMinute(), maxMinute());

        // New dialog and new columns on every show, so setter changes made between shows take
        // effect.
        final Dialog dialog = PickerDialog.create(activity);
        PickerDialog.show(dialog, createContent(dialog));
    }

    private View createContent(final Dialog dialog) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        View topLine = new View(activity);
        topLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_line));
        topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        // A one-pixel line across the full width.
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        PickerDialog.addHeader(activity, root, dialog, null, null, null, new Runnable() {
            @Override
            public void run() {
                // Reads the columns at the moment of confirming rather than the fields.
                selectedHour = hourPicker.getValue();
                selectedMinute = PickerDialog.clamp(minutePicker.getValue(), minMinute(), maxMinute());
                if (timePickListener != null) {
                    timePickListener.onTimePicked(PickerDialog.twoDigits(selectedHour),
                            PickerDialog.twoDigits(selectedMinute));
                }
            }
        });

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        hourPicker = createColumn(wheels);
        minutePicker = createColumn(wheels);
        fillColumn(hourPicker, startHour, endHour, selectedHour);
        fillColumn(minutePicker, minMinute(), maxMinute(), selectedMinute);
        // selectedHour is set before the refill because the minute bounds come from it: moving
        // from hour 10 to the start hour 9 with a start of 9:30 and minute 15 moves the minute to
        // 30 and limits the column to 30..59.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHour = newVal;
                selectedMinute = PickerDialog.clamp(minutePicker.getValue(), minMinute(), maxMinute());
                fillColumn(minutePicker, minMinute(), maxMinute(), selectedMinute);
            }
        });
        root.addView(wheels);
        return root;
    }

    private NumberPicker createColumn(LinearLayout parent) {
        NumberPicker picker = PickerDialog.addColumn(activity, parent, useWeight);
        picker.setPadding(textPadding, 0, textPadding, 0);
        return picker;
    }

    private void fillColumn(NumberPicker picker, int min, int max, int value) {
        PickerDialog.fillColumn(picker, min, max, value, true);
        // Applied on every fill, so refills made on hour changes keep the same wrapping.
        picker.setWrapSelectorWheel(!cycleDisable);
    }

    private int minMinute() {
        // Only the start hour begins after minute 0, and only the end hour stops before 59
        // (below); an hour equal to both gets both limits.
        return selectedHour == startHour ? startMinute : 0;
    }

    private int maxMinute() {
        return selectedHour == endHour ? endMinute : 59;
    }
}
