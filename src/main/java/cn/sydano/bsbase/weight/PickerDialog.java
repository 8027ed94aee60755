/*
 * Static helpers that each picker combines in the same order. It first creates the dialog and
 * builds a vertical root, then adds the header with addHeader and the columns with addColumn,
 * fills the columns with fillColumn, and finally passes the root to show. create must come first,
 * because the title feature has to be requested before any content is set. show comes last because
 * it sets the content and then styles the window. clamp and twoDigits supply the column values and
 * labels.
 */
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

import java.util.Locale;

/**
 * What the bottom-sheet pickers (DatePicker, DateTimePicker, picker.TimePicker) share: the dialog
 * along the bottom of the screen, the cancel / confirm header, the number columns and their labels.
 */
public final class PickerDialog {

    /**
     * There are no instances; all members are static.
     */
    private PickerDialog() {
    }

    /** A dialog without a title bar; hand it to {@link #show} once its content is built. */
    public static Dialog create(Activity host) {
        Dialog dialog = new Dialog(host);
        // This must happen before setContentView, which is why show sets the content only later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /** Shows content in the dialog: white, the full width of the screen, at its bottom. */
    public static void show(Dialog dialog, View content) {
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // getWindow can return null, and then the content is shown without the bottom styling.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Adds the header row to root: cancel at the left, middle across the rest (an empty spacer when
     * null), confirm at the right; a null text keeps the app's "cancel" / "confirm". Both close the
     * dialog; confirm then runs onConfirm.
     */
    public static void addHeader(Activity host, LinearLayout root, final Dialog dialog, String cancelText,
                                 View middle, String confirmText, final Runnable onConfirm) {
        // 12 dp in pixels, for example 36 px at density 3.
        int padding = Math.round(12 * host.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(host);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = newButton(host, cancelText, R.string.cancel, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirmView = newButton(host, confirmText, R.string.confirm, padding);
        confirmView.setTextColor(host.getResources().getColor(R.color.base_color));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm must not be null, or the tap throws after the dialog has already
                // closed.
                dialog.dismiss();
                onConfirm.run();
            }
        });
        header.addView(cancelView);
        if (middle != null) {
            // Width 0 with weight 1 makes the middle view take all the space left between the two
            // buttons.
            header.addView(middle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            // The spacer takes the same weight without any content, pushing confirm to the right
            // edge.
            header.addView(new View(host), new LinearLayout.LayoutParams(0, 1, 1));
        }
        header.addView(confirmView);
        root.addView(header);
    }

    /** A header button showing text, or the string defaultText when text is null. */
    private static TextView newButton(Activity host, String text, int defaultText, int padding) {
        TextView button = new TextView(host);
        if (text != null) {
            button.setText(text);
        } else {
            button.setText(defaultText);
        }
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Adds a number column that takes no keyboard focus to parent: an equal share of its width when
     * weighted, else its own width.
     */
    public static NumberPicker addColumn(Activity host, LinearLayout parent, boolean weighted) {
        NumberPicker picker = new NumberPicker(host);
        // Keeps the column's inner text field from taking focus, so no keyboard opens and values
        // change only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, weighted
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /** Sets the column to min..max, labelled with two digits or plainly, showing value. */
    public static void fillColumn(NumberPicker picker, int min, int max, int value, boolean twoDigits) {
        // One label per value: min 1 and max 12 give 12 labels, "01" to "12" with twoDigits; max
        // must not be below min.
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = twoDigits ? twoDigits(min + i) : String.valueOf(min + i);
        }
        // The labels must be cleared first: their count has to fit the range at every step.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        // The value is set last, once the range and the labels match.
        picker.setValue(value);
    }

    /** value moved into min..max. */
    public static int clamp(int value, int min, int max) {
        // clamp(31, 1, 30) is 30 and clamp(-2, 0, 59) is 0.
        return Math.max(min, Math.min(max, value));
    }

    /** value with a leading zero below 10, as "07". */
    public static String twoDigits(int value) {
        // Locale.US keeps ASCII digits on every device; 7 gives "07", 12 stays "12", and a value
        // with three digits is not cut.
        return String.format(Locale.US, "%02d", value);
    }
}
