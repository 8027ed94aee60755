/*
 * Carries one bitmap and recognition result to UploadTask; batch selects a retry of pending files
 * instead, and uploaded records the outcome.
 */
package net.garrirel.worksheetrecognizer;

import android.graphics.Bitmap;

public class UploadRequest {
    Bitmap bitmap;
    RecognitionResult result;

    private boolean batch = true;
    /**
     * Set by UploadTask after the upload attempt and false until then.
     */
    private boolean uploaded = false;
    private String label = "";

    public UploadRequest(boolean batch, Bitmap bitmap, RecognitionResult result) {
        this.batch = batch;
        this.bitmap = bitmap;
        this.result = result;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isBatch() {
        return this.batch;
    }

    public RecognitionResult getResult() {
        return this.result;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
