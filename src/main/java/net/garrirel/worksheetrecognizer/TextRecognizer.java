/*
 * Keeps a TfliteModel loaded from the given resource together with its aspect limit. The limit
 * also makes up the log tag, so 8 gives TextRecognizer8.
 */
package net.garrirel.worksheetrecognizer;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * A text-line recognizer (raw models "ocr4", "ocr8", "ocr20", for line crops up to the given
 * width/height ratio). It only holds the model: the model's input size and alphabet belong to the
 * recognizer's protected code, which is not in the tree, so no line is read here.
 */
class TextRecognizer extends TfliteModel {

    private final int maxAspect;

    TextRecognizer(Activity activity, int modelResId, int maxAspect) {
        super(activity, modelResId, false);
        this.maxAspect = maxAspect;
        tag = "TextRecognizer" + maxAspect;
    }

    /**
     * The text of one line crop: empty, as nothing here can decode the model's output.
     */
    String recognize(Bitmap lineCrop) {
        // Always the same empty string, whatever crop is passed, so an empty result does not mean
        // the line was blank.
        return "";
    }
}
