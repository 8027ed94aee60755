/*
 * Mutable bean for one item: an int id, a name and a code, each with a plain getter and setter.
 * The id reads 0 and the strings read null until they are set.
 */
package cn.sydano.bsindex.model;

public class ItemRecord {
    private int itemId;
    private String itemName;
    private String itemCode;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
