/*
 * A serializable shop profile holder. email, takeExpressPhone, startTime, endTime and shortAddress
 * can be edited, while userName, phoneLogo, address and configId have only getters.
 */
package cn.sydano.bsbase.model;

import java.io.Serializable;

/**
 * The shop's profile; kept in prefs "User"/"userInfo2".
 */
public class UserInfo implements Serializable {
    private String userName;
    private String phoneLogo;
    private String email;
    private String takeExpressPhone;
    /**
     * startTime and endTime are strings; nothing here parses them or checks that start comes
     * before end.
     */
    private String startTime;
    private String endTime;
    /**
     * address and shortAddress are separate fields; setting shortAddress leaves address unchanged.
     */
    private String address;
    private String shortAddress;
    /**
     * configId is a string with no setter, and nothing here changes it.
     */
    private String configId;

    public String getUserName() {
        return userName;
    }

    public String getPhoneLogo() {
        return phoneLogo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTakeExpressPhone() {
        return takeExpressPhone;
    }

    public void setTakeExpressPhone(String takeExpressPhone) {
        this.takeExpressPhone = takeExpressPhone;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getConfigId() {
        return configId;
    }
}
