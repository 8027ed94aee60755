package com.xgr.easypay.d;

/*
 * Stand-in for EasyPay's WXPay strategy (com.xgr.easypay.wxpay.WXPay, not served; shrunk name
 * d.a_2): paying through the WeChat app; a(Activity, appId) = getInstance.
 */

import android.app.Activity;

import com.xgr.easypay.base.IPayStrategy;

public class a_2 implements IPayStrategy {
    private final String appId;

    private a_2(String appId) {
        this.appId = appId;
    }

    public static a_2 a(Activity activity, String wxAppId) {
        return new a_2(wxAppId);
    }
}
