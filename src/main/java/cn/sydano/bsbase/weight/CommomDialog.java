/*
 * Builds its view in onCreate from dialog_commom. The content comes from the constructor, and the
 * optional title and button labels come from the chained setters. Both buttons report to the
 * listener, which must then dismiss the dialog itself; without a listener, a press only dismisses
 * it.
 */
package cn.sydano.bsbase.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.R;

/**
 * A question with a cancel and a confirm button; the listener hears which was pressed.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {
    private final String content;
    private final OnCloseListener listener;
    private String title;
    private String positiveName;
    private String negativeName;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * The setters are read in onCreate, so they take effect only when called before the dialog is
     * first shown.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommomDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Only outside taps are blocked. The back key can still cancel the dialog, and then
        // neither button's listener call happens.
        setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
        TextView submitView = (TextView) findViewById(R.id.tv_dialog_submit);
        TextView cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
        // An empty or null value keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(positiveName)) {
            submitView.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelView.setText(negativeName);
        }
        submitView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the submit one counts as cancel.
        boolean confirm = v.getId() == R.id.tv_dialog_submit;
        if (listener != null) {
            // The dialog stays open until the listener dismisses it.
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }
}
