package com.xgr.easypay.base;

/*
 * Stand-in for EasyPay's IPayInfo (com.xgr.easypay, not served): the order handed to EasyPay's
 * pay.
 */

public interface IPayInfo {
}
