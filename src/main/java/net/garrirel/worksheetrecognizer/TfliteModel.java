/*
 * Wraps a TensorFlow Lite interpreter for a model stored as a raw resource. The constructor
 * memory-maps the model and builds the interpreter, optionally with the GPU delegate. Callers fill
 * an input buffer from a bitmap with fillInputBuffer, run the model with runModel and finally call
 * close. After close the interpreter is null, so runModel cannot be called again.
 */
package net.garrirel.worksheetrecognizer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.experimental.GpuDelegate;

public class TfliteModel {
    protected String tag="TfliteModel";

    protected Interpreter interpreter;

    protected GpuDelegate gpuDelegate;

    protected TfliteModel(Activity activity, int modelResId, boolean useGPU) {
        Interpreter.Options options = new Interpreter.Options();
        // Uses 8 threads with NNAPI off; a requested GPU delegate is held by this object until
        // close releases it.
        options.setNumThreads(8).setUseNNAPI(false);
        if (useGPU) {
            gpuDelegate = new GpuDelegate();
            options.addDelegate(gpuDelegate);
        }
        interpreter = new Interpreter(loadModel(activity, modelResId), options);
    }

    // Load the tflite model buffer
    protected MappedByteBuffer loadModel(Activity activity, int modelResId) {
        // Maps only the model's byte range within the packaged resource, from its start offset for
        // its declared length; the read-only mapping stays valid after try-with-resources closes
        // the stream and channel.
        try (AssetFileDescriptor fileDescriptor =
                     activity.getResources().openRawResourceFd(modelResId);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } catch (IOException e) {
            // Rethrow the checked exception unchanged
            throw sneakyThrow(e);
        }
    }

    // Fill in the given input ByteBuffer with the given bitmap, padding the rest
    // of the input ByteBuffer with 0s.
    public void fillInputBuffer(Bitmap bitmap,
                                int inputImageWidth, int inputImageHeight,
                                int[] intValues, ByteBuffer inputBuffer, boolean isQuantized) {

        if (inputBuffer == null) {
            return;
        }

        // Writing always starts at position 0, so the same buffer can be refilled on every call.
        inputBuffer.rewind();

        // Only the top-left part of the bitmap is copied: a larger bitmap is cropped to the input
        // size, and a smaller one is padded.
        int copyWidth = Math.min(bitmap.getWidth(), inputImageWidth);
        int copyHeight = Math.min(bitmap.getHeight(), inputImageHeight);
        // Despite its name, padLeft zeros are written after each row's pixels, so the padding
        // lands on the right; padBot rows of zeros follow the last copied row.
        int padLeft = inputImageWidth - copyWidth;
        int padBot = inputImageHeight - copyHeight;

        // intValues is filled densely with stride copyWidth, so it needs at least copyWidth *
        // copyHeight entries.
        bitmap.getPixels(intValues, 0, copyWidth, 0, 0, copyWidth, copyHeight);

        long startTime = SystemClock.uptimeMillis();

        // Convert the image in the Bitmap to Float values recognized by the model
        int pixel = 0;
        // Float mode maps each channel c to (c - 128) / 128, so 0 becomes -1.0 and 255 about
        // 0.992. Quantized mode writes the raw 0–255 bytes in R, G, B order. Zero padding is
        // therefore mid-gray in float mode but black in quantized mode.
        Float mean = 128.0f;
        Float std = 128.0f;

        for (int j = 0; j < copyHeight; ++j) {
            for (int i = 0; i < copyWidth; ++i) {
                final int val = intValues[pixel++];
                if (isQuantized) {
                    inputBuffer.put((byte) ((val >> 16) & 0xFF));
                    inputBuffer.put((byte) ((val >> 8) & 0xFF));
                    inputBuffer.put((byte) (val & 0xFF));
                } else {
                    inputBuffer.putFloat((((val >> 16) & 0xFF)-mean)/std);
                    inputBuffer.putFloat((((val >> 8) & 0xFF)-mean)/std);
                    inputBuffer.putFloat(((val & 0xFF)-mean)/std);
                }
            }
            for (int i = 0; i < padLeft; ++i) {
                // padded with 0.0
                if (isQuantized) {
                    inputBuffer.put((byte) 0x00);
                    inputBuffer.put((byte) 0x00);
                    inputBuffer.put((byte) 0x00);
                } else {
                    inputBuffer.putFloat(0.0f);
                    inputBuffer.putFloat(0.0f);
                    inputBuffer.putFloat(0.0f);
                }
            }
        }
        for (int i = 0; i < padBot; ++i) {
            // padded with 0.0
            for (int j = 0; j < inputImageWidth; ++j) {
                if (isQuantized) {
                    inputBuffer.put((byte) 0);
                    inputBuffer.put((byte) 0);
                    inputBuffer.put((byte) 0);
                } else {
                    inputBuffer.putFloat(0.0f);
                    inputBuffer.putFloat(0.0f);
                    inputBuffer.putFloat(0.0f);
                }
            }
        }

        long endTime = SystemClock.uptimeMillis();
        Log.d(tag, "Timecost to put values into ByteBuffer: " + Long.toString(endTime - startTime));
    }

    // Run model inference on input data, storing the outputs in outputMap
    public void runModel(Object[] inputArray, Map<Integer, Object> outputMap) {
        long startTime = SystemClock.uptimeMillis();
        // outputMap maps each output index to the array the interpreter fills for that output.
        interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        long endTime = SystemClock.uptimeMillis();
        Log.d(tag, "Timecost to run model: " + Long.toString(endTime - startTime));
    }

    // Free up the interpreter if it is no longer used.
    public void close() {
        interpreter.close();
        interpreter = null;
        if (gpuDelegate != null) {
            gpuDelegate.close();
            gpuDelegate = null;
        }
    }

    /**
     * Rethrows any Throwable without a throws clause. T is inferred as an unchecked type at the
     * call site, and the cast is erased, so the original exception propagates unchanged. The
     * RuntimeException return type only lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
