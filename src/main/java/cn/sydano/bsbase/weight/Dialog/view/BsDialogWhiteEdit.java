/*
 * A dialog that edits one white-list entry and reports the result through OnOkListener. The
 * constructor stretches the window to the screen width. onCreate inflates the layout, fills the
 * four fields from the entry and wires the two buttons. Cancel dismisses the dialog. OK builds a
 * fresh WhiteInfo that keeps the entry's id and store id, so the caller can tell which record
 * changed and what its mobile number was before the edit.
 */
package cn.sydano.bsbase.weight.Dialog.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.model.WhiteInfo;

/**
 * Edits one white-list entry: address, remark, name and mobile, filled from the entry. OK hands
 * the listener a copy with the typed values and oldphone set to the entry's mobile; the entry
 * itself is left as it is. Neither button closes the dialog on OK: the caller dismisses it.
 */
public class BsDialogWhiteEdit extends Dialog {
    private final WhiteInfo info;
    private OnOkListener mOnOkListener;

    public BsDialogWhiteEdit(BaseActivity context, WhiteInfo info) {
        super(context);
        this.info = info;
        // Set in the constructor, before the dialog is shown, so the window opens at the full
        // display width.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = context.getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_white_edit);
        // A tap outside does not close the dialog; only Cancel or the caller does.
        setCanceledOnTouchOutside(false);
        final EditText addressEdit = (EditText) findViewById(R.id.et_white_address);
        final EditText remarkEdit = (EditText) findViewById(R.id.et_white_remark);
        final EditText nameEdit = (EditText) findViewById(R.id.et_white_name);
        final EditText mobileEdit = (EditText) findViewById(R.id.et_white_mobile);
        addressEdit.setText(info.getAddress());
        remarkEdit.setText(info.getRemark());
        nameEdit.setText(info.getWusername());
        mobileEdit.setText(info.getWusermobile());

        findViewById(R.id.tv_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_pop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, OK does nothing and the dialog stays open.
                if (mOnOkListener == null) {
                    return;
                }
                // The id and store id come from the entry unchanged, while the four text fields
                // are trimmed, so input of only spaces becomes an empty string.
                WhiteInfo edited = new WhiteInfo();
                edited.setId(info.getId());
                edited.setStoreid(info.getStoreid());
                edited.setAddress(addressEdit.getText().toString().trim());
                edited.setRemark(remarkEdit.getText().toString().trim());
                edited.setWusername(nameEdit.getText().toString().trim());
                edited.setWusermobile(mobileEdit.getText().toString().trim());
                // oldphone is never null: an entry without a mobile number gives an empty string.
                edited.setOldphone(info.getWusermobile() == null ? "" : info.getWusermobile());
                mOnOkListener.onOK(edited);
            }
        });
    }

    /**
     * Can be set before or after show, since the listener is read at tap time.
     */
    public void setOnOkListener(OnOkListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    public interface OnOkListener {
        void onOK(WhiteInfo info);
    }
}
