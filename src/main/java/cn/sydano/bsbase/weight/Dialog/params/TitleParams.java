/*
 * Holds the title text size, which CircleDialog scales before applying it to the title row.
 */
package cn.sydano.bsbase.weight.Dialog.params;

/**
 * The look of a CircleDialog's title. Sizes are pixels of a 3x-density design, scaled to the
 * screen.
 */
public class TitleParams {
    public int textSize = 55;
}
