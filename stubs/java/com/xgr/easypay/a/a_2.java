package com.xgr.easypay.a;

/*
 * Stand-in for EasyPay's AliPay strategy (com.xgr.easypay.alipay.AliPay, not served; shrunk name
 * a.a_2): paying through the Alipay app.
 */

import com.xgr.easypay.base.IPayStrategy;

public class a_2 implements IPayStrategy {
}
