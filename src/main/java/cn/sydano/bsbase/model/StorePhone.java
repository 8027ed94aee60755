/*
 * A row holder for one stored phone; id and userName can be written but not read back, while phone
 * has both accessors.
 */
package cn.sydano.bsbase.model;

/**
 * A phone number of the shop's customers, kept in the local store_phone2 table.
 */
public class StorePhone {
    private int id;
    private String userName;
    private String phone;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
