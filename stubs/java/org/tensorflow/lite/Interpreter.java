package org.tensorflow.lite;

/*
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite: served, but its
 * inference runs in native code that does not load on the JVM). No model runs here: the
 * recognizer's model files are empty placeholders, and the code that would run them is hidden
 * (com.netease.nis.sdkwrapper.Utils). The interpreter keeps the model buffer it is given and runs
 * nothing: runForMultipleInputsOutputs leaves the outputs as the caller filled them (zeros, i.e.
 * no detections). After close() it refuses to run, as the library does.
 */

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    /**
     * How an interpreter runs: threads, NNAPI and delegates (recorded only).
     */
    public static class Options {
        int numThreads = -1;
        boolean useNNAPI;
        final List<Delegate> delegates = new ArrayList<>();

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options setUseNNAPI(boolean useNNAPI) {
            this.useNNAPI = useNNAPI;
            return this;
        }

        public Options addDelegate(Delegate delegate) {
            delegates.add(delegate);
            return this;
        }
    }

    private ByteBuffer model;
    private final Options options;

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer must not be null.");
        }
        // Any non-null buffer is kept; the library also rejects one that is neither a
        // MappedByteBuffer nor a direct buffer in native byte order.
        this.model = model;
        this.options = options != null ? options : new Options();
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (model == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        if (inputs == null || inputs.length == 0) {
            throw new IllegalArgumentException("Input error: Inputs should not be null or empty.");
        }
        // An empty outputs map passes here; the library rejects an empty map too.
        if (outputs == null) {
            throw new IllegalArgumentException("Input error: Outputs should not be null.");
        }
    }

    @Override
    public void close() {
        model = null;
    }
}
