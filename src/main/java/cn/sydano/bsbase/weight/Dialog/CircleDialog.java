/*
 * Builds and shows a bottom sheet entirely in code, with no layout file. Callers chain Builder
 * calls, which store texts and listeners and let config callbacks edit four params objects in
 * place. Builder.show hands the builder itself to a new CircleDialog and shows it under TAG.
 * onCreateView then reads the builder to assemble a rounded card, holding the title and the item
 * list, and a separate rounded negative button. onStart turns the window into a transparent,
 * full-width strip at the bottom. All sizes in the params are design pixels that scale converts,
 * and every tap runs its listener first and then dismisses the sheet.
 */
package cn.sydano.bsbase.weight.Dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigButton;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigDialog;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigItems;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigTitle;
import cn.sydano.bsbase.weight.Dialog.params.ButtonParams;
import cn.sydano.bsbase.weight.Dialog.params.DialogParams;
import cn.sydano.bsbase.weight.Dialog.params.ItemsParams;
import cn.sydano.bsbase.weight.Dialog.params.TitleParams;

import java.util.List;

/**
 * A sheet at the bottom of the screen: a card with a title and a list of items, and under it a
 * card with the negative button. Tapping an item or the button tells its listener and closes the
 * sheet. Built and shown through {@link Builder}.
 */
public class CircleDialog extends DialogFragment {
    /**
     * Fragment tag passed to show; every sheet uses the same one.
     */
    private static final String TAG = "CircleDialog";
    /** Size of the item texts, in the same design pixels as the params. */
    private static final int ITEM_TEXT_SIZE = 50;

    /**
     * The only source of content and listeners. Builder.show sets it before the fragment is
     * attached, and it is not saved in any Bundle, so it is null after the system recreates the
     * fragment.
     */
    private Builder builder;

    /**
     * Each config method passes the builder's own params object to the callback, so repeated calls
     * edit the same object and the later values win.
     */
    public static class Builder {
        private final DialogParams dialogParams = new DialogParams();
        private final TitleParams titleParams = new TitleParams();
        private final ItemsParams itemsParams = new ItemsParams();
        private final ButtonParams negativeParams = new ButtonParams();
        private String title;
        private List<String> items;
        private AdapterView.OnItemClickListener itemListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public Builder configDialog(ConfigDialog config) {
            config.onConfig(dialogParams);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder configTitle(ConfigTitle config) {
            config.onConfig(titleParams);
            return this;
        }

        /**
         * The listener hears the tapped item's position; the sheet closes afterwards.
         */
        public Builder setItems(List<String> items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        public Builder configItems(ConfigItems config) {
            config.onConfig(itemsParams);
            return this;
        }

        /**
         * The listener may be null; the button closes the sheet either way.
         */
        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder configNegative(ConfigButton config) {
            config.onConfig(negativeParams);
            return this;
        }

        /**
         * The dialog reads this builder itself rather than a copy, so calling show twice gives two
         * sheets that share the same listeners and params.
         */
        public CircleDialog show(FragmentManager manager) {
            CircleDialog dialog = new CircleDialog();
            dialog.builder = this;
            dialog.show(manager, TAG);
            return dialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title bar, and theme 0 lets DialogFragment pick its default theme. It
        // has to run here, before the dialog is created.
        setStyle(STYLE_NO_TITLE, 0);
        if (builder == null) {
            // Recreated by the system: the builder and its listeners are gone.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Matches the dismissal in onCreate: with no builder there is nothing to build.
        if (builder == null) {
            return null;
        }
        DialogParams dialogParams = builder.dialogParams;
        // 30 design px, used for the outer padding, the title padding and the gap around the
        // cards; on a density-2 screen scale(30) = round(20) = 20 px.
        int gap = scale(30);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(rounded(dialogParams.backgroundColor));
        // A null title adds no title row; an empty string still adds one.
        if (builder.title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(builder.title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(gap, gap, gap, gap);
            titleView.setTextColor(getResources().getColor(R.color.base_text_color_black));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(builder.titleParams.textSize));
            card.addView(titleView);
        }
        if (builder.items != null) {
            card.addView(createItemList(dialogParams));
        }
        // A card with neither a title nor items would be an empty rounded box, so it is left out.
        if (card.getChildCount() > 0) {
            root.addView(card);
        }

        if (builder.negativeText != null) {
            ButtonParams params = builder.negativeParams;
            TextView negativeView = new TextView(getContext());
            negativeView.setText(builder.negativeText);
            negativeView.setGravity(Gravity.CENTER);
            negativeView.setPadding(gap, gap, gap, gap);
            negativeView.setTextColor(params.textColor);
            negativeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(params.textSize));
            negativeView.setTypeface(Typeface.defaultFromStyle(params.styleText));
            // The button is a card of its own, and its background switches to backgroundColorPress
            // while it is pressed.
            negativeView.setBackground(pressable(rounded(dialogParams.backgroundColor),
                    rounded(dialogParams.backgroundColorPress)));
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, while the fragment is still showing.
                    if (builder.negativeListener != null) {
                        builder.negativeListener.onClick(v);
                    }
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap appears only when the card was added above; a sheet with just the button
            // gets no top margin.
            lp.topMargin = root.getChildCount() > 0 ? scale(builder.itemsParams.bottomMargin) : 0;
            root.addView(negativeView, lp);
        }
        return root;
    }

    private ListView createItemList(final DialogParams dialogParams) {
        final int padding = scale(36);
        final ItemsParams params = builder.itemsParams;
        ListView list = new ListView(getContext());
        // The list's own selector is hidden, so only each row's pressable background shows the
        // press.
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Resource id 0 is never used, because getView builds every row itself instead of
        // inflating one.
        list.setAdapter(new ArrayAdapter<String>(getContext(), 0, builder.items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when it is a TextView; every property is set again on each
                // call, so nothing from the row's previous position carries over.
                TextView itemView = convertView instanceof TextView
                        ? (TextView) convertView : new TextView(getContext());
                itemView.setText(getItem(position));
                itemView.setGravity(Gravity.CENTER);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setTextColor(params.textColor);
                // The item size is fixed; ItemsParams only sets the colour.
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(ITEM_TEXT_SIZE));
                itemView.setBackground(pressable(new ColorDrawable(Color.TRANSPARENT),
                        new ColorDrawable(dialogParams.backgroundColorPress)));
                return itemView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.itemListener != null) {
                    builder.itemListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. builder is null after
        // recreation, when onCreate has already started dismissing the sheet.
        if (getDialog() == null || builder == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // The background is transparent, so the root's padding shows as a clear gap and only
            // the rounded cards are visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The sheet spans the full width at the bottom, and its height follows the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (builder.dialogParams.animStyle != 0) {
                window.setWindowAnimations(builder.dialogParams.animStyle);
            }
        }
    }

    /** Design pixels (3x density) to this screen's pixels. */
    private int scale(int value) {
        // Example: a textSize of 50 on a density-2.75 screen gives 50 * 2.75 / 3 = 45.83, rounded
        // to 46 px; at density 3 every value passes through unchanged.
        return Math.round(value * getResources().getDisplayMetrics().density / 3f);
    }

    private Drawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(scale(30));
        return drawable;
    }

    private static Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The order matters: a StateListDrawable uses its first matching entry, and the empty set
        // matches every state, so the pressed entry must come first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }
}
