package com.baidu.tts.bsspeak;

/*
 * Stand-in for the app's Baidu speech-input wrapper (com.baidu.tts.bsspeak, built on the Baidu
 * speech SDK, not served). There is no microphone here: the words are typed. start() shows the
 * BaiduEventDialog; its confirm button ("确定") hands the typed text to OnBaiduResult.onResult and
 * closes it. Cancel, or confirming nothing, closes it without a result.
 *
 * N0_SAY is the wrapper's "nothing was said" result that BaseOcrWarehousingFragment checks for; the
 * typed dialog never delivers it.
 */

import android.content.Context;

import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;

public class BaiduEventManager {

    public static final String N0_SAY = "没有说话";

    public interface OnBaiduResult {
        /**
         * The recognised (here: typed) text.
         */
        void onResult(String result);
    }

    private final OnBaiduResult result;
    private final BaiduEventDialog dialog;

    private BaiduEventManager(OnBaiduResult result, BaiduEventDialog dialog) {
        this.result = result;
        this.dialog = dialog;
    }

    /**
     * A manager for one input, shown in the given dialog (a new one on the context if null).
     */
    public static BaiduEventManager getInstance(Context context, OnBaiduResult result, BaiduEventDialog dialog) {
        return new BaiduEventManager(result, dialog != null ? dialog : new BaiduEventDialog(context));
    }

    /**
     * Starts the input: shows the dialog.
     */
    public void start() {
        dialog.open(result);
    }
}
