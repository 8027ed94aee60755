package cn.sydano.bsbase.weight.iconfont;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view for the app's icon glyphs (the iconfont_* strings).
 */
public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextRightColor(int color) {
        setTextColor(color);
    }
}
