package cn.sydano.bsbase.model;

import java.io.Serializable;

/**
 * The shop's profile; kept in prefs "User"/"userInfo2".
 */
public class UserInfo implements Serializable {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
