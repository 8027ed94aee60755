/*
 * Coordinates the recognition models behind a public API. The constructor loads an object
 * detector, a text-line detector, three text recognizers built with 4, 8 and 20, and a barcode
 * scanner. inference, close and the private helpers forward their arguments to Utils.rL and cast
 * the result. RecognizedLines caches the OCR text for each detected line, picks the recognizer by
 * crop aspect ratio, and can reorder lines from top to bottom.
 */
package net.garrirel.worksheetrecognizer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.netease.nis.sdkwrapper.Utils;

import java.util.ArrayList;
import java.util.List;

/** Recognizes worksheet images with Tensorflow Lite models. */
public class WorksheetRecognizer {

    private static final String TAG = "WorksheetRecognizer";

    private ObjectDetector objDetModel;
    private CtpnModel ctpnModel;
    private TextRecognizer ocrModel4;
    private TextRecognizer ocrModel8;
    private TextRecognizer ocrModel20;
    private BarcodeScanner barcodeScanner;

    /**
     * A public static flag, set to true when the class loads and shared by all instances.
     */
    public static boolean isSaveCrobedPic;

    static {
        isSaveCrobedPic = true;
    }


    /** Initializes a {@code WorksheetRecognizer}. */
    public WorksheetRecognizer(Activity activity) {
        // Every model is loaded here, so building one instance reads all five model resources up
        // front.
        objDetModel = new ObjectDetector(activity, R.raw.det);
        ctpnModel = new CtpnModel(activity, R.raw.ctpn);
        ocrModel4 = new TextRecognizer(activity, R.raw.ocr4, 4);
        ocrModel8 = new TextRecognizer(activity, R.raw.ocr8, 8);
        ocrModel20 = new TextRecognizer(activity, R.raw.ocr20, 20);
        barcodeScanner = new BarcodeScanner();
        Log.d(TAG, "Created a Tensorflow Lite WorksheetRecognizer.");
    }

    /**
     * Like the other private helpers below, this forwards the receiver, its arguments and a
     * trailing integer to Utils.rL and casts the returned object.
     */
    private Matrix cropCtpnBitmap(Bitmap src, RectF ctpnCropRect, Bitmap dst) {
        return (Matrix) Utils.rL(new Object[]{this, src, ctpnCropRect, dst, 11});
    }

    private void saveCtpnImage(Bitmap image) {
        Utils.rL(new Object[]{this, image, 17});
    }

    private RectF getCtpnRectShentong(Bitmap src, RectF ctpnCropRect) {
        return (RectF) Utils.rL(new Object[]{this, src, ctpnCropRect, 15});
    }

    /**
     * Pairs one bitmap with its line boxes and a list of cached texts of the same size. The two
     * lists stay index-aligned, and null means a line is not yet recognized.
     */
    class RecognizedLines {
        Bitmap bitmap;
        List<RectF> boxes;
        List<String> texts;
        /**
         * Fills texts with one null per box so that set() in recognizeText has a slot to write
         * into.
         */
        RecognizedLines(Bitmap bitmap, List<RectF> boxes) {
            this.bitmap = bitmap;
            this.boxes = boxes;
            texts = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++)
                texts.add(null);
        }

        String recognizeText(int lineIndex) {
            String text = texts.get(lineIndex);
            // OCR runs only on the first request for a line, and later calls return the cached
            // text.
            if (text == null) {
                Rect roundBox = new Rect();
                boxes.get(lineIndex).roundOut(roundBox);
                // Widens the rounded-out box on both sides by half its height, at least 16 pixels,
                // clamped to the bitmap width. Top and bottom are not clamped, so the box must lie
                // vertically inside the bitmap or createBitmap throws. Example: a 100x20 box far
                // from the edges gives offset 16 and a 132x20 crop.
                int offset = Math.max(16, roundBox.height() / 2);
                roundBox.left = Math.max(0, roundBox.left - offset);
                roundBox.right = Math.min(bitmap.getWidth(), roundBox.right + offset);

                Bitmap bmpRec = Bitmap.createBitmap(bitmap, roundBox.left, roundBox.top,
                        roundBox.width(), roundBox.height());

                // Crop width over height picks the recognizer: up to 4, up to 8, otherwise the
                // model built with 20. For the 132x20 crop the ratio is 6.6, so ocrModel8 is used.
                float ratio = (float) bmpRec.getWidth() / bmpRec.getHeight();
                if (ratio <= 4)
                    text = ocrModel4.recognize(bmpRec);
                else if (ratio <= 8)
                    text = ocrModel8.recognize(bmpRec);
                else
                    text = ocrModel20.recognize(bmpRec);

                texts.set(lineIndex, text);
            }

            return text;
        }

        /** Sort boxes and texts from top to bottom. */
        void sortByTop() {
            // Insertion sort on box.top: each box goes before the first placed box with a strictly
            // greater top, so equal tops keep their original order. Texts move with their boxes so
            // cached results stay aligned. It takes O(n^2) comparisons and replaces both lists
            // with new ones.
            List<RectF> sortedBoxes = new ArrayList<>();
            List<String> sortedTexts = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                RectF box = boxes.get(i);
                String text = texts.get(i);

                int j = 0;
                for (; j < sortedBoxes.size(); j++) {
                    if (box.top < sortedBoxes.get(j).top) break;
                }

                sortedBoxes.add(j, box);
                sortedTexts.add(j, text);
            }
            boxes = sortedBoxes;
            texts = sortedTexts;
        }
    }

    public void close() {
        Utils.rL(new Object[]{this, 19});
    }

    /**
     * Both overloads cast the Utils.rL result to RecognitionResult, and the second also forwards a
     * crop rectangle.
     */
    public RecognitionResult inference(Bitmap fullBmp) {
        return (RecognitionResult) Utils.rL(new Object[]{this, fullBmp, 20});
    }

    public RecognitionResult inference(Bitmap fullBmp, RectF cropRect) {
        return (RecognitionResult) Utils.rL(new Object[]{this, fullBmp, cropRect, 21});
    }

    private ArrayList<ObjDetectionResult> doOjectDetection(Bitmap srcBmp) {
        return (ArrayList) Utils.rL(new Object[]{this, srcBmp, 12});
    }

    private TextRecognitionResult doTextRecog(Bitmap srcBmp, RectF ctpnCropRect) {
        return (TextRecognitionResult) Utils.rL(new Object[]{this, srcBmp, ctpnCropRect, 13});
    }

    private ArrayList<RectF> getBarcodeRects(ArrayList<ObjDetectionResult> objDetResults) {
        return (ArrayList) Utils.rL(new Object[]{this, objDetResults, 14});
    }

    private String scanBarcodeZbar(Bitmap srcBmp, ArrayList<RectF> barcodeRects) {
        return (String) Utils.rL(new Object[]{this, srcBmp, barcodeRects, 18});
    }

    private static Matrix getTransformationMatrix(
            final int srcWidth,
            final int srcHeight,
            final int dstWidth,
            final int dstHeight,
            final int applyRotation,
            final boolean maintainAspectRatio) {
        // Being static, it passes null where the other helpers pass this.
        return (Matrix) Utils.rL(new Object[]{null, srcWidth, srcHeight, dstWidth, dstHeight,
                applyRotation, maintainAspectRatio, 16});
    }
}
