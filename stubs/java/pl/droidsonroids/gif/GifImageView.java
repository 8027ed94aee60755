package pl.droidsonroids.gif;

/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif; native-only when served):
 * a plain ImageView that layouts can inflate.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
