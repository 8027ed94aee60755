/*
 * rL reads the trailing Integer as the index: a WorksheetRecognizer receiver with index 20 or 21
 * gets an empty result, and any other call, or a missing index, gets null.
 */
package com.netease.nis.sdkwrapper;

/*
 * Stand-in for NetEase Yidun's code-protection runtime (com.netease.nis.sdkwrapper, served only
 * with native code). In the first commit the bodies of some recognizer methods were moved into
 * that native library; each such method now only calls rL with its arguments and a method index
 * (the last element). Those bodies are not in the tree, and this stand-in runs none of them.
 *
 * It answers what the callers can read without them: the recognizer's inference (indices 20 and
 * 21, the only protected methods the app calls and reads) gets a RecognitionResult with nothing
 * recognised (no barcode, no phone), so the photo screens reach their "recognition failed" path.
 * Every other index (the recognizer's private steps, close, RecognitionResult.toString,
 * ResUploadConf.Init) gets null, which is what each caller's cast or void call takes.
 */

import net.garrirel.worksheetrecognizer.ObjDetectionResult;
import net.garrirel.worksheetrecognizer.RecognitionResult;
import net.garrirel.worksheetrecognizer.WorksheetRecognizer;

import java.util.ArrayList;

public class Utils {

    private static final int INFERENCE = 20;
    private static final int INFERENCE_IN_RECT = 21;

    public static Object rL(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        Object self = args[0];
        Object last = args[args.length - 1];
        int index = last instanceof Integer ? (Integer) last : -1;
        if (self instanceof WorksheetRecognizer && (index == INFERENCE || index == INFERENCE_IN_RECT)) {
            return nothingRecognised();
        }
        return null;
    }

    private static RecognitionResult nothingRecognised() {
        return new RecognitionResult(null, null, null, null, null, null, null,
                new ArrayList<ObjDetectionResult>(), null, null, 0L, 0L, 0L, 0L, 0L, 0L);
    }
}
