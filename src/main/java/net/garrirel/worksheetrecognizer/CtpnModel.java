/*
 * Runs a text-line detection TFLite model on a bitmap and groups its boxes into merged lines.
 * detectTextRegions fills a float input buffer at the fixed 1248x208 size and runs the inherited
 * interpreter with four outputs: boxes, classes, scores and count. Each reported box is converted
 * to a RectF, and the boxes and scores are passed to TextLineGrouper. It returns both the raw
 * boxes and the merged rectangles, or two empty lists when no interpreter is loaded.
 */
package net.garrirel.worksheetrecognizer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Model takes input of size 1248x208.
class CtpnModel extends TfliteModel {

    CtpnModel(Activity activity, int modelResId) {
        super(activity, modelResId, false);
        tag = "";
        Log.d(tag, "Created model.");
    }

    final Pair<List<RectF>, List<RectF>> detectTextRegions(Bitmap bitmap) {
        if (interpreter == null) {
            Log.e(tag, "Model has not been initialized; Skipped.");
            return new Pair<>(new ArrayList<RectF>(), new ArrayList<RectF>());
        }

        int w = 1248;
        int h = 208;
        int[] intValues = new int[w * h];
        // Holds three float channels of 4 bytes per pixel, so 1248*208*3*4 = 3,115,008 bytes, in
        // native byte order.
        ByteBuffer imgData = ByteBuffer.allocateDirect(w * h * 3 * 4);
        imgData.order(ByteOrder.nativeOrder());

        // The output arrays have room for 300 detections, and only the first count entries are
        // read.
        float[][][] outputMap = new float[1][300][4];
        float[][] outputClasses = new float[1][300];
        float[][] outputScores = new float[1][300];
        float[] outputDetect_nums = new float[1];

        List<RectF> boxes = new ArrayList<>();
        List<RectF> groupRects = new ArrayList<>();

        fillInputBuffer(bitmap, w, h, intValues, imgData, false);
        Object[] inputArray = {imgData};
        Map<Integer, Object> outputMapBack = new HashMap<>();
        outputMapBack.put(0, outputMap);
        outputMapBack.put(1, outputClasses);
        outputMapBack.put(2, outputScores);
        outputMapBack.put(3, outputDetect_nums);
        runModel(inputArray, outputMapBack);

        Log.d(tag, String.format("Number of detection: %d", (int) outputDetect_nums[0]));
        for (int i = 0; i < (int) outputDetect_nums[0]; i++) {
            // Each output row is read as top, left, bottom, right and reordered into RectF(left,
            // top, right, bottom).
            boxes.add(new RectF(outputMap[0][i][1], outputMap[0][i][0], outputMap[0][i][3], outputMap[0][i][2]));
        }

        RectF[] ctpnBoxesArray = boxes.toArray(new RectF[boxes.size()]);
        groupRects = new TextLineGrouper(ctpnBoxesArray, outputScores[0], w, h).mergeLines();

        return new Pair<>(boxes, groupRects);
    }
}
