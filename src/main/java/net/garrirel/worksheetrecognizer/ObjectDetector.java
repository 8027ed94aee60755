/*
 * Wraps a TfliteModel loaded from the given raw resource, with the constructor flag false, and
 * names its log tag; it adds no behaviour of its own.
 */
package net.garrirel.worksheetrecognizer;

import android.app.Activity;

/**
 * The worksheet object detector (raw model "det": barcode, recipient, destination and other
 * areas, see ObjDetectionResult). It only holds the model: running it and reading its output are
 * part of the recognizer's protected code (WorksheetRecognizer.doOjectDetection), which is not in
 * the tree.
 */
class ObjectDetector extends TfliteModel {

    ObjectDetector(Activity activity, int modelResId) {
        super(activity, modelResId, false);
        tag = "ObjectDetector";
    }
}
