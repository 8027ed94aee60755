/*
 * Holds the item list settings that CircleDialog reads when it builds the rows.
 */
package cn.sydano.bsbase.weight.Dialog.params;

/**
 * The look of a CircleDialog's item list. Sizes are pixels of a 3x-density design, scaled to the
 * screen.
 */
public class ItemsParams {
    /**
     * Applied to every row; the row text size is fixed in CircleDialog.
     */
    public int textColor = 0xFF007AFF;
    /** Gap between the item list and the button below it. */
    public int bottomMargin = 30;
}
