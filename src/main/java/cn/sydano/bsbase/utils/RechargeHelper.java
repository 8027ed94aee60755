/*
 * The shared instance forwards resend requests to the one NoticeService it holds. The dialog is a
 * separate method, so deciding to show it, for instance on a reply equal to lowBalanceCode, is
 * left to the caller.
 */
package cn.sydano.bsbase.utils;

import android.app.Dialog;

import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.d.NoticeService;
import cn.sydano.bsbase.d.a.NoticeServiceImpl;
import cn.sydano.bsbase.weight.CommomDialog;

/**
 * Resending notices, which the server pays from the shop's SMS balance; when that is too low the
 * shop is offered the top-up screen.
 */
public class RechargeHelper {
    /**
     * The server's reply code for a balance too low to send.
     */
    public static int lowBalanceCode = 2;
    private static RechargeHelper instance;
    private final NoticeService noticeService = new NoticeServiceImpl();

    /**
     * Synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized RechargeHelper getInstance() {
        if (instance == null) {
            instance = new RechargeHelper();
        }
        return instance;
    }

    /**
     * One argument is the ids of the parcels to notify (joined by ","); five are the filter of the
     * parcels to notify: beginTime, endTime, smsStatus, expcode, queryType. The callback gets the
     * server's reply code.
     */
    public void resendNotices(BaseActivity activity, ValueCallback<Integer> callback, String... params) {
        // Any count other than one, including zero, takes the filter path, with the whole array
        // passed on in order.
        if (params.length == 1) {
            noticeService.reSendNotice(activity, callback, params[0]);
        } else {
            noticeService.reAllSendNotice(activity, callback, params);
        }
    }

    public void showInsufficientBalanceDialog(final BaseActivity activity) {
        new CommomDialog(activity, AppResources.Styles.dialog, "短信余额不足，是否去充值？", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // The dialog is closed for both buttons, because CommomDialog leaves closing to
                // its listener. Only confirm then opens the top-up route on the same activity.
                dialog.dismiss();
                if (confirm) {
                    activity.openFragment("/bsmine/activity/bspay");
                }
            }
        }).setPositiveButton("去充值").show();
    }
}
