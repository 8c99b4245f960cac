package com.weltenix.smsshare2.util;

/**
 * Receives absolute amounts; any percentage is computed by the implementation.
 */
public interface ProgressCallback {
    /**
     * Called on every progress change
     * @param progress current amount of progress
     * @param total total progress to reach
     */
    void onProgress(long progress, long total);
}
