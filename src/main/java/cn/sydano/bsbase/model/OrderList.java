/*
 * A plain data holder for one order row. Some fields have setters and can be changed after
 * loading; the rest can only be read from outside the class.
 */
package cn.sydano.bsbase.model;

/**
 * A parcel as the order lists show it.
 */
public class OrderList {
    /**
     * id, shelfName, returnSignStatus, sendSuccessType, status, createTime, signDtm, resultInfo,
     * sendBackReason, deliveryUname and uploadDtm have no setter, so only the class itself or
     * reflection can fill them.
     */
    private int id;
    private String expName;
    private int expId;
    private String shelfCode;
    private String shelfName;
    private String userPhone;
    /**
     * expcode is spelled with a lower-case c, and its getter and setter follow that spelling.
     */
    private String expcode;
    private String returnSignStatus;
    private int sendSuccessType;
    /**
     * updatePhone is false until setUpdatePhone or the source that fills the object sets it.
     */
    private boolean updatePhone;
    /**
     * status is kept as text, while smsStatus and sendSuccessType are ints, so each is compared in
     * its own way.
     */
    private String status;
    /**
     * Timestamps are plain strings; nothing here parses them or checks their format.
     */
    private String createTime;
    private String signDtm;
    private int smsStatus;
    private String resultInfo;
    /**
     * selected and resend start as false until their setters run or the source that fills the
     * object sets them.
     */
    private boolean selected;
    private String sendBackReason;
    private String deliveryUname;
    private String uploadDtm;
    private boolean resend;

    public int getId() {
        return id;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public int getExpId() {
        return expId;
    }

    public void setExpId(int expId) {
        this.expId = expId;
    }

    public String getShelfCode() {
        return shelfCode;
    }

    public void setShelfCode(String shelfCode) {
        this.shelfCode = shelfCode;
    }

    public String getShelfName() {
        return shelfName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getExpcode() {
        return expcode;
    }

    public void setExpcode(String expcode) {
        this.expcode = expcode;
    }

    public String getReturnSignStatus() {
        return returnSignStatus;
    }

    public int getSendSuccessType() {
        return sendSuccessType;
    }

    public boolean isUpdatePhone() {
        return updatePhone;
    }

    public void setUpdatePhone(boolean updatePhone) {
        this.updatePhone = updatePhone;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSignDtm() {
        return signDtm;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public void setSmsStatus(int smsStatus) {
        this.smsStatus = smsStatus;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSendBackReason() {
        return sendBackReason;
    }

    public String getDeliveryUname() {
        return deliveryUname;
    }

    public String getUploadDtm() {
        return uploadDtm;
    }

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }
}
