/*
 * Counts answers from several asynchronous sources and fires onComplete once, after parties
 * answers have arrived.
 */
package com.weltenix.smsshare2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Waits for a fixed number of asynchronous answers, then calls onComplete once with the values
 * they reported, keyed by each report's key. An answer counts through report() (with values) or
 * arrive() (without).
 */
public class ResultBarrier {
    private final int parties;
    private int arrived;
    private boolean completed;
    private final Map<String, Object[]> findings = new HashMap<>();

    public ResultBarrier(int parties) {
        this.parties = parties;
    }

    public void report(String key, Object... values) {
        synchronized (this) {
            // A second report under the same key replaces the earlier values, but both reports
            // count as answers.
            findings.put(key, values);
        }
        arrive();
    }

    public void arrive() {
        Map<String, Object[]> result;
        synchronized (this) {
            arrived++;
            // Answers beyond parties are counted and ignored, so onComplete runs once. With
            // parties of zero or less, the first answer completes it.
            if (completed || arrived < parties) {
                return;
            }
            completed = true;
            result = new HashMap<>(findings);
        }
        // Runs outside the lock, on the thread of the final answer, with a copy that later reports
        // cannot change.
        onComplete(result);
    }

    protected void onComplete(Map<String, Object[]> findings) {
    }
}
