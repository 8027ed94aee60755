/*
 * A dialog for editing one parcel's details, built fully in the constructor. It fills the four
 * views from the Bundle and routes each of its five tappable views to a listener field through
 * callListener, which skips any listener that is not set. Submit reads all four views at tap time,
 * so text the caller changes through the getters is what gets submitted. Listeners can be set or
 * replaced at any time, because they are looked up on every tap.
 */
package cn.sydano.bsbase.weight.Dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.weight.ClearEditText;

/**
 * Edits one parcel: phone, pickup code, express company and waybill, pre-filled from the bundle
 * keys "userphone", "shelfCode", "expName" and "expcode". The dialog only shows the company's name;
 * the caller keeps its id. Every button hands its tap to the listener set for it and does nothing
 * else, so the callers close the dialog themselves.
 */
public class NoticeEditItemDialog extends Dialog {
    /**
     * Kept as fields so that submit and the getters reach the same views the constructor filled.
     */
    private final ClearEditText clet_edit_order_phone;
    private final ClearEditText shelfCodeEdit;
    private final TextView tv_edit_order_exp;
    private final ClearEditText mCletEditOrderExpcode;
    private OnClickListener cancelListener;
    private OnClickListener scanListener;
    private OnClickListener voiceListener;
    private OnClickListener llEditExpListener;
    private OnSubmitClickListener submitListener;

    public interface OnClickListener {
        void onClick(View view);
    }

    public interface OnSubmitClickListener {
        /**
         * fields are, in this order: phone, pickup code, express name, waybill; each trimmed.
         */
        void onClick(View view, String... fields);
    }

    public NoticeEditItemDialog(Context context, Bundle data) {
        super(context, R.style.dialog);
        // The views exist from the start, so callers may fill them before or after show().
        setContentView(R.layout.dialog_notice_edit_item);
        clet_edit_order_phone = (ClearEditText) findViewById(R.id.clet_edit_order_phone);
        shelfCodeEdit = (ClearEditText) findViewById(R.id.clet_edit_order_shelfcode);
        tv_edit_order_exp = (TextView) findViewById(R.id.tv_edit_order_exp);
        mCletEditOrderExpcode = (ClearEditText) findViewById(R.id.clet_edit_order_expcode);
        // data must not be null. A missing key gives null, which these views show as empty.
        clet_edit_order_phone.setText(data.getString("userphone"));
        shelfCodeEdit.setText(data.getString("shelfCode"));
        // The company row is a TextView, not an edit field, yet submit reads it back like the
        // others.
        tv_edit_order_exp.setText(data.getString("expName"));
        mCletEditOrderExpcode.setText(data.getString("expcode"));

        findViewById(R.id.tv_edit_order_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListener(cancelListener, v);
            }
        });
        findViewById(R.id.ictv_edit_order_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListener(scanListener, v);
            }
        });
        findViewById(R.id.ictv_edit_order_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListener(voiceListener, v);
            }
        });
        // The whole company row is tappable, not only its text.
        findViewById(R.id.ll_edit_order_exp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListener(llEditExpListener, v);
            }
        });
        findViewById(R.id.tv_edit_order_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    // The argument order fixes which index holds which field for the listener;
                    // reordering these calls changes what every index means.
                    submitListener.onClick(v, textOf(clet_edit_order_phone), textOf(shelfCodeEdit),
                            textOf(tv_edit_order_exp), textOf(mCletEditOrderExpcode));
                }
            }
        });
    }

    /**
     * With a null listener the tap does nothing.
     */
    private static void callListener(OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private static String textOf(TextView view) {
        // Drops leading and trailing spaces; an empty view gives an empty string.
        return view.getText().toString().trim();
    }

    public void setCancelListener(OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setScanListener(OnClickListener listener) {
        this.scanListener = listener;
    }

    public void setVoiceListener(OnClickListener listener) {
        this.voiceListener = listener;
    }

    public void setLlEditExpListener(OnClickListener listener) {
        this.llEditExpListener = listener;
    }

    public void setSubmitListener(OnSubmitClickListener listener) {
        this.submitListener = listener;
    }

    /**
     * Exposed so callers can replace the phone text, for instance from the scan listener; submit
     * then reads the new value.
     */
    public ClearEditText getClet_edit_order_phone() {
        return clet_edit_order_phone;
    }

    public TextView getTv_edit_order_exp() {
        return tv_edit_order_exp;
    }

    public ClearEditText getmCletEditOrderExpcode() {
        return mCletEditOrderExpcode;
    }
}
