/*
 * Read-only holder for one top-up record. The fields have getters only, so whatever builds the
 * object must fill them.
 */
package cn.sydano.bsmine.model;

/**
 * One top-up record (data.pageList): payWay 1 Alipay, 2 WeChat, 3 gift, 4 offline; optTime in
 * milliseconds.
 */
public class ChargeRecordModel {
    private int payWay;
    private double amount;
    /**
     * optTime is kept as a string, so a caller has to parse it before using it as milliseconds.
     */
    private String optTime;

    public int getPayWay() {
        return payWay;
    }

    public double getAmount() {
        return amount;
    }

    public String getOptTime() {
        return optTime;
    }
}
