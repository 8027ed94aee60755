package cn.sydano.bsbase.weight.picker;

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

import java.util.Locale;

/**
 * An hour / minute picker on the 24-hour clock at the bottom of the screen, limited to the range
 * set by setRangeStart and setRangeEnd (an end before the start is moved to the start). Confirming
 * hands the selection to the time listener as "HH", "mm".
 */
public class TimePicker {
    private final Activity activity;
    private boolean useWeight;
    private boolean cycleDisable = true;
    private boolean topLineVisible = true;
    private int textPadding;
    private int startHour = 0, startMinute = 0;
    private int endHour = 23, endMinute = 59;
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
        startHour = clamp(startHour, 0, 23);
        startMinute = clamp(startMinute, 0, 59);
        endHour = clamp(endHour, 0, 23);
        endMinute = clamp(endMinute, 0, 59);
        if (endHour * 60 + endMinute < startHour * 60 + startMinute) {
            endHour = startHour;
            endMinute = startMinute;
        }
        selectedHour = clamp(selectedHour, startHour, endHour);
        selectedMinute = clamp(selectedMinute, minMinute(), maxMinute());

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContent(dialog));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private View createContent(final Dialog dialog) {
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        View topLine = new View(activity);
        topLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_line));
        topLine.setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = new TextView(activity);
        cancelView.setText(R.string.cancel);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirmView = new TextView(activity);
        confirmView.setText(R.string.confirm);
        confirmView.setPadding(padding, padding, padding, padding);
        confirmView.setTextColor(activity.getResources().getColor(R.color.base_color));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectedHour = hourPicker.getValue();
                selectedMinute = clamp(minutePicker.getValue(), minMinute(), maxMinute());
                if (timePickListener != null) {
                    timePickListener.onTimePicked(twoDigits(selectedHour), twoDigits(selectedMinute));
                }
            }
        });
        header.addView(cancelView);
        header.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        header.addView(confirmView);
        root.addView(header);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        hourPicker = createColumn(wheels);
        minutePicker = createColumn(wheels);
        fillColumn(hourPicker, startHour, endHour, selectedHour);
        fillColumn(minutePicker, minMinute(), maxMinute(), selectedMinute);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHour = newVal;
                selectedMinute = clamp(minutePicker.getValue(), minMinute(), maxMinute());
                fillColumn(minutePicker, minMinute(), maxMinute(), selectedMinute);
            }
        });
        root.addView(wheels);
        return root;
    }

    private NumberPicker createColumn(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setPadding(textPadding, 0, textPadding, 0);
        parent.addView(picker, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private void fillColumn(NumberPicker picker, int min, int max, int value) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = twoDigits(min + i);
        }
        // The labels must be cleared first: their count has to fit the range at every step.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
        picker.setWrapSelectorWheel(!cycleDisable);
    }

    private int minMinute() {
        return selectedHour == startHour ? startMinute : 0;
    }

    private int maxMinute() {
        return selectedHour == endHour ? endMinute : 59;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
