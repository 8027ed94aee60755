package com.xgr.easypay.d;

/*
 * Stand-in for EasyPay's WXPayInfoImpli (com.xgr.easypay.wxpay, not served; shrunk name d.b_2):
 * the WeChat pay request the backend prepared. Setters in the library's field order: a sign,
 * b timestamp, c partnerid, d packageValue, e appid, f nonceStr, g prepayId.
 */

import com.xgr.easypay.base.IPayInfo;

public class b_2 implements IPayInfo {
    private String sign, timestamp, partnerid, packageValue, appid, nonceStr, prepayId;

    public void a(String sign) {
        this.sign = sign;
    }

    public void b(String timestamp) {
        this.timestamp = timestamp;
    }

    public void c(String partnerid) {
        this.partnerid = partnerid;
    }

    public void d(String packageValue) {
        this.packageValue = packageValue;
    }

    public void e(String appid) {
        this.appid = appid;
    }

    public void f(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void g(String prepayId) {
        this.prepayId = prepayId;
    }
}
