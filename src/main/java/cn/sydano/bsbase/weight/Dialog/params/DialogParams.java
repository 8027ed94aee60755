package cn.sydano.bsbase.weight.Dialog.params;

import android.graphics.Color;

/**
 * The look of a CircleDialog as a whole.
 */
public class DialogParams {
    /** Background of the dialog's cards. */
    public int backgroundColor = Color.WHITE;
    /** Background of an item or button while it is pressed. */
    public int backgroundColorPress = 0xFFEAEAEA;
    /** Window animation style; 0 keeps the default. */
    public int animStyle;
}
