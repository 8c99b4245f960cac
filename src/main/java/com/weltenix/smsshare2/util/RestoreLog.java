/*
 * Collects text lines under a lock so several threads may add to it, joining them with newlines.
 */
package com.weltenix.smsshare2.util;

/**
 * The lines a restore writes about what it did; shown to the user and sent to support as text.
 */
public class RestoreLog {
    private final StringBuilder lines = new StringBuilder();

    public synchronized void add(String line) {
        // The separator goes before every line but the first, so the text has no trailing newline.
        if (lines.length() > 0) {
            lines.append('\n');
        }
        lines.append(line);
    }

    @Override
    public synchronized String toString() {
        return lines.toString();
    }
}
