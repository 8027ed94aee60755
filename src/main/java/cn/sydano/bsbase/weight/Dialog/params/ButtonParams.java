/*
 * Holds the look of the negative button, which CircleDialog reads when it builds the view.
 */
package cn.sydano.bsbase.weight.Dialog.params;

import android.graphics.Typeface;

/**
 * The look of a CircleDialog button. Sizes are pixels of a 3x-density design, scaled to the screen.
 */
public class ButtonParams {
    public int textColor = 0xFF007AFF;
    /**
     * 50 design px becomes 50 px at density 3 and about 33 px at density 2.
     */
    public int textSize = 50;
    /** A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public int styleText = Typeface.NORMAL;
}
