package com.xgr.easypay.a;

/*
 * Stand-in for EasyPay's AlipayInfoImpli (com.xgr.easypay.alipay, not served; shrunk name a.c):
 * the Alipay order string the backend signed; a(String) = setOrderInfo.
 */

import com.xgr.easypay.base.IPayInfo;

public class c implements IPayInfo {
    private String orderInfo;

    public void a(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
