/*
 * Read-only holder for one shelf's name, parcel count, contact telephone, address and bar code.
 * The fields have getters only, so whatever builds the object must set them.
 */
package cn.sydano.bsmine.model;

/**
 * One shelf of the shop, as the shelf list gives it under data.list.
 */
public class ShelfModel {
    /**
     * The numeric id of this shelf; nothing in this class checks its value.
     */
    private int id;
    private String shelfName;
    /** Parcels in store on the shelf. */
    private int shelfCount;
    private String shelfTelephone;
    private String shelfAddress;
    /**
     * Kept as a string, so leading zeros or letters in the code come through unchanged.
     */
    private String barCode;

    public int getId() {
        return id;
    }

    public String getShelfName() {
        return shelfName;
    }

    public int getShelfCount() {
        return shelfCount;
    }

    public String getShelfTelephone() {
        return shelfTelephone;
    }

    public String getShelfAddress() {
        return shelfAddress;
    }

    public String getBarCode() {
        return barCode;
    }
}
