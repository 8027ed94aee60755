package com.xgr.easypay;

/*
 * Stand-in for EasyPay (kingofglory/EasyPay, com.xgr.easypay, not served), with the members the
 * app calls under their shrunk names: a_2 = EasyPay, a(...) = pay(strategy, activity, info,
 * callback). The library hands the order to the Alipay or WeChat app and answers success, failed
 * or cancelled. No payment app or payment service is reachable here, so every payment answers
 * failed (unpaid): nothing is paid and nothing is told to the backend. Only a test may make a
 * payment go through, with payNext(), which the app never calls; the backend then learns of it
 * only as it would from the payment service (the stand-in server's pay/notify path), never from
 * here.
 */

import android.app.Activity;

import com.xgr.easypay.base.IPayInfo;
import com.xgr.easypay.base.IPayStrategy;

public final class a_2 {

    private static boolean payNext;

    private a_2() {
    }

    /**
     * Pays the order with the strategy (Alipay or WeChat) and answers the callback: paid (a())
     * once after payNext(), otherwise failed (b()).
     */
    public static void a(IPayStrategy strategy, Activity activity, IPayInfo info, com.xgr.easypay.c.a_2 callback) {
        boolean paid;
        synchronized (a_2.class) {
            paid = payNext;
            payNext = false;
        }
        if (callback == null) {
            return;
        }
        if (paid) {
            callback.a();
        } else {
            callback.b();
        }
    }

    /**
     * Test hook (the app never calls it): the next payment goes through and is answered paid.
     */
    public static synchronized void payNext() {
        payNext = true;
    }
}
