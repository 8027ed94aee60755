package com.xgr.easypay.base;

/*
 * Stand-in for EasyPay's IPayStrategy (com.xgr.easypay, not served): a way to pay (Alipay or
 * WeChat), handed to EasyPay's pay.
 */

public interface IPayStrategy {
}
