package org.tensorflow.lite.experimental;

/*
 * Stand-in for TensorFlow Lite's experimental GPU delegate (org.tensorflow:tensorflow-lite
 * 0.0.1-gpu-experimental, native code). Nothing runs on a GPU here; see
 * org.tensorflow.lite.Interpreter.
 */

import org.tensorflow.lite.Delegate;

public class GpuDelegate implements Delegate {

    /**
     * Releases the delegate's GPU resources (none here).
     */
    public void close() {
    }
}
