/*
 * Rotates bitmaps by a multiple of degrees and returns the source unchanged when no turn is
 * needed.
 */
package com.garrirel.wsreco.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns photos upright before recognition.
 */
public class ImageRotator {

    /**
     * A copy of the bitmap turned clockwise by the given degrees (the source is left as it is).
     * A turn by a multiple of 360 gives the source itself.
     */
    public static Bitmap rotate(int degrees, Bitmap bitmap) {
        // Handles negative turns too: -90 % 360 is -90, so the image is rotated, while 720 gives 0
        // and the image is returned as is.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap is sized to the rotated image, so a 4000x3000 photo turned 90 degrees
        // becomes 3000x4000. The true flag smooths the pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
