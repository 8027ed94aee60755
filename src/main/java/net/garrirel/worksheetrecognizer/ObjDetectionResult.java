/*
 * Holds one detector output: a box, a class name looked up in a fixed six-entry table, and a
 * score.
 */
package net.garrirel.worksheetrecognizer;

import android.graphics.RectF;

/**
 * An object detection result.
 *
 * box：边框
 * className：种类
 * score：分数
 */
public class ObjDetectionResult {
    public RectF box;
    public String className;
    public float score;

    public static final String[] CLASSES = new String[] {
            "sendto",
            "barcode",
            "dangrida",
            "mudidi",
            "shoujianren",
            "xianjin"
    };

    /**
     * classIndex must be 0..5, or the CLASSES lookup throws ArrayIndexOutOfBoundsException.
     */
    ObjDetectionResult(RectF box, int classIndex, float score) {
        this.box = box;
        this.className = CLASSES[classIndex];
        this.score = score;
    }
}
