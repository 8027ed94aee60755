/*
 * Appends a text after the icon glyph the view first held, keeping that glyph so repeated calls
 * replace the appended text instead of piling it up.
 */
package cn.sydano.bsbase.weight.iconfont;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view for the app's icon glyphs (the iconfont_* strings), optionally followed by a text.
 */
public class IconTextView extends AppCompatTextView {
    private CharSequence iconText;

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the text after the icon glyph.
     */
    public void setTextRight(String text) {
        // Captured on the first call only: if the view shows glyph G, setTextRight("a") then
        // setTextRight("b") ends with "G b".
        if (iconText == null) {
            iconText = getText();
        }
        setText(iconText + " " + text);
    }

    public void setTextRightColor(int color) {
        // Colours the whole view, glyph included.
        setTextColor(color);
    }
}
