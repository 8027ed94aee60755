/*
 * Read-only holder for one consumption record. No constructor or setter sets the fields, so
 * whatever builds the object fills them.
 */
package cn.sydano.bsmine.model;

/**
 * One consumption record (data.consumeList): consumeFlag "0" CRM or "1" SMS, createTime in
 * milliseconds.
 */
public class RecordModel {
    /**
     * The flag is a string, so compare it with "0" or "1" as text, not as a number.
     */
    private String consumeFlag;
    private int consumeCount;
    private double consumeAmount;
    /**
     * Like optTime in ChargeRecordModel, this is a string that must be parsed before use as
     * milliseconds.
     */
    private String createTime;

    public String getConsumeFlag() {
        return consumeFlag;
    }

    public int getConsumeCount() {
        return consumeCount;
    }

    public double getConsumeAmount() {
        return consumeAmount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
