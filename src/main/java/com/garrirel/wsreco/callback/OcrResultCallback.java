/*
 * Single-method listener; the implementer receives a file path string, not the image data.
 */
package com.garrirel.wsreco.callback;

/**
 * Told when the OCR camera has saved a photo: the path of the JPEG file to recognise.
 */
public interface OcrResultCallback {
    void onResult(String imagePath);
}
