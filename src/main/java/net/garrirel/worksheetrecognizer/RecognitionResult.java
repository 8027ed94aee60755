/*
 * Bundles what one recognition pass produces into a single Serializable value: the recipient and
 * sender fields, the barcode, the intermediate detector output and the per-stage timings. The
 * constructor only assigns references, so the lists, arrays and rectangles passed in stay shared
 * with the caller, and every field is public and mutable.
 */
package net.garrirel.worksheetrecognizer;

import android.graphics.RectF;
import android.util.Pair;

import com.netease.nis.sdkwrapper.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecognitionResult implements Serializable {
    public String toName;
    public byte[] toPhone;
    public String toAddress;
    public String fromName;
    public String fromPhone;
    public String fromAddress;
    public byte[] barcode;

    public ArrayList<ObjDetectionResult> objDetResults;
    public RectF ctpnCropRect;
    /**
     * The first list holds the raw text-line boxes and the second the merged lines, the same pair
     * shape that CtpnModel.detectTextRegions returns.
     */
    public Pair<List<RectF>, List<RectF>> ctpnResults;

    /**
     * These are durations for the whole pass and for each stage (object detection, text-line
     * detection, OCR, ZBar, ZXing), and nothing here fixes their unit.
     */
    public long overallTime;
    public long objDetModelTime;
    public long ctpnModelTime;
    public long ocrModelTime;
    public long zbarTime;
    public long zxingTime;

    public RecognitionResult(String toName, byte[] toPhone, String toAddress,
                             String fromName, String fromPhone, String fromAddress,
                             byte[] barcode,
                             ArrayList<ObjDetectionResult> objDetResults,
                             RectF ctpnCropRect, Pair<List<RectF>, List<RectF>> ctpnResults,
                             long overallTime, long objDetModelTime, long ctpnModelTime,
                             long ocrModelTime, long zbarTime, long zxingTime
                             ) {
        this.toName = toName;
        this.toPhone = toPhone;
        this.toAddress = toAddress;
        this.fromName = fromName;
        this.fromPhone = fromPhone;
        this.fromAddress = fromAddress;
        this.barcode = barcode;

        this.objDetResults = objDetResults;
        this.ctpnCropRect = ctpnCropRect;
        this.ctpnResults = ctpnResults;

        this.overallTime = overallTime;
        this.objDetModelTime = objDetModelTime;
        this.ctpnModelTime = ctpnModelTime;
        this.ocrModelTime = ocrModelTime;
        this.zbarTime = zbarTime;
        this.zxingTime = zxingTime;
    }

    /**
     * Passes this object and a trailing integer to Utils.rL and casts what it returns to String.
     */
    @Override
    public String toString() {
        return (String) Utils.rL(new Object[]{this, 3});
    }
}
