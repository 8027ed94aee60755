/*
 * A mutable holder for one white list entry: every field has a getter and a setter, and no value
 * is checked.
 */
package cn.sydano.bsbase.model;

/**
 * One entry of the shop's white list. oldphone is the mobile the entry had before an edit.
 */
public class WhiteInfo {
    private int id;
    /**
     * storeid is an int here, while User.getStoreId returns a String, so comparing the two needs a
     * conversion.
     */
    private int storeid;
    private String address;
    private String wusername;
    private String wusermobile;
    private String remark;
    /**
     * Setting wusermobile does not touch oldphone; callers that edit the mobile must copy the
     * previous value into oldphone themselves.
     */
    private String oldphone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWusername() {
        return wusername;
    }

    public void setWusername(String wusername) {
        this.wusername = wusername;
    }

    public String getWusermobile() {
        return wusermobile;
    }

    public void setWusermobile(String wusermobile) {
        this.wusermobile = wusermobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOldphone() {
        return oldphone;
    }

    public void setOldphone(String oldphone) {
        this.oldphone = oldphone;
    }
}
