package org.tensorflow.lite;

/*
 * Stand-in for TensorFlow Lite's Delegate (org.tensorflow:tensorflow-lite, native on the JVM):
 * the type Interpreter.Options.addDelegate takes. See Interpreter.
 */

public interface Delegate {
}
