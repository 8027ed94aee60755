/*
 * Holds two strings, the date and the company name, and six ints: the company id and five
 * counters. Each counter and each string has a getter and a setter. expId alone has only a setter,
 * so callers can store the id but cannot read it back through this class.
 */
package cn.sydano.bsindex.model;

/**
 * Mutable bean: one row of the day statistics (a date and an express company with its counts).
 * Ints read 0 until set.
 */
public class ScanRecord {
    private  String queryDate;
    private  String expName;
    /**
     * Write-only from outside: setExpId exists but no getter is declared.
     */
    private  int expId;
    private  int storageCount;
    private  int signCount;
    private  int residenceCount;
    private  int returnCount;
    private  int dispatchCount;

    public String getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public void setExpId(int expId) {
        this.expId = expId;
    }

    public int getStorageCount() {
        return storageCount;
    }

    public void setStorageCount(int storageCount) {
        this.storageCount = storageCount;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public int getResidenceCount() {
        return residenceCount;
    }

    public void setResidenceCount(int residenceCount) {
        this.residenceCount = residenceCount;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public int getDispatchCount() {
        return dispatchCount;
    }

    public void setDispatchCount(int dispatchCount) {
        this.dispatchCount = dispatchCount;
    }
}
