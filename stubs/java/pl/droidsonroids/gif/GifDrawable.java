package pl.droidsonroids.gif;

/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif; the served build decodes
 * with native code that does not load on the JVM). It shows the first frame of the picture as a
 * plain BitmapDrawable; a(float) speed, a(int) loop count and start() are recorded only.
 */

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    private float speed = 1f;
    private int loopCount;
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode picture resource " + id);
        }
        return bitmap;
    }

    /**
     * Playback speed factor.
     */
    public void a(float speed) {
        // Any value is kept, unlike the library's setSpeed, which rejects a factor that is not
        // positive.
        this.speed = speed;
    }

    /**
     * How many times the animation runs; 0 is forever.
     */
    public void a(int loopCount) {
        this.loopCount = loopCount;
    }

    public void start() {
        running = true;
    }
}
