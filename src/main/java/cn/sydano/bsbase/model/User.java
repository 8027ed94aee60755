/*
 * Serializable account data; apart from codeType, which has a setter, its fields can only be read
 * from outside the class.
 */
package cn.sydano.bsbase.model;

import java.io.Serializable;

/**
 * The logged-in shop account, as the login reply gives it; kept in prefs "User"/"userInfo".
 */
public class User implements Serializable {
    /**
     * Field names keep their leading and trailing underscores, and the getters mirror them
     * exactly.
     */
    private String _sydano_userId_;
    private String _sydano_web_;
    private String userName;
    private String shopName;
    private String storeId;
    private String codeType;
    /**
     * A boxed Float, so getSmsPrice can return null; unboxing it without a check would throw.
     */
    private Float smsPrice;

    public String get_sydano_userId_() {
        return _sydano_userId_;
    }

    public String get_sydano_web_() {
        return _sydano_web_;
    }

    public String getUserName() {
        return userName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public Float getSmsPrice() {
        return smsPrice;
    }
}
