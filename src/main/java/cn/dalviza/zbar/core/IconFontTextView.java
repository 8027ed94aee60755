/*
 * A TextView subclass with no behaviour of its own: both constructors only pass their arguments
 * on, so it can be inflated from layouts.
 */
package cn.dalviza.zbar.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The scanner's icon buttons (torch, rescan): a TextView whose text is an icon-font glyph.
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
