package cn.dalviza.zbar.core;

/**
 * Another name of {@link ScanResultListener}, kept for the callers that use it.
 */
public interface ScanCallback extends ScanResultListener {
}
