/*
 * The constructor wires both buttons once, open stores the listener and empties the field before
 * each show, and confirm reads the trimmed text and the listener before dismissing, so the
 * listener is called after the dialog has closed.
 */
package com.baidu.tts.bsspeak.baiduevent;

/*
 * Stand-in for the app's speech-input dialog (com.baidu.tts.bsspeak, built on the Baidu speech SDK,
 * not served). Instead of listening, it asks for the words to be typed: an AlertDialog with an
 * EditText, a confirm button ("确定") and a cancel button ("取消"), its views built in code.
 * Confirm closes it and hands the typed (trimmed) text to the result listener, unless it is empty;
 * cancel closes it. BaiduEventManager.start() opens it through open(result).
 */

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.tts.bsspeak.BaiduEventManager;

public class BaiduEventDialog extends AlertDialog {

    private final EditText editText;
    private BaiduEventManager.OnBaiduResult result;

    public BaiduEventDialog(Context context) {
        super(context);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("请输入要说的内容");
        FrameLayout box = new FrameLayout(context);
        box.setPadding(padding, padding / 2, padding, 0);
        box.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setTitle("语音输入");
        setView(box);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirm();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog, empty, for one input that goes to the given listener.
     */
    public void open(BaiduEventManager.OnBaiduResult result) {
        this.result = result;
        editText.setText("");
        show();
        editText.requestFocus();
    }

    private void confirm() {
        String text = editText.getText().toString().trim();
        BaiduEventManager.OnBaiduResult listener = result;
        dismiss();
        if (!text.isEmpty() && listener != null) {
            listener.onResult(text);
        }
    }
}
