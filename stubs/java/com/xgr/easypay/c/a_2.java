package com.xgr.easypay.c;

/*
 * Stand-in for EasyPay's IPayCallback (com.xgr.easypay.callback, not served; shrunk name c.a_2):
 * a() success, b() failed, c() cancelled.
 */

public interface a_2 {
    void a();

    void b();

    void c();
}
