/*
 * Posted by ClampTextWatcher, it rewrites the watched field once the edit delay passes, reading
 * the field and its limits straight from that watcher.
 */
package com.weltenix.smsshare2.dialogs;

class ClampRunnable implements Runnable {
    final ClampTextWatcher watcher;

    ClampRunnable(ClampTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            int value = Integer.parseInt(watcher.text.getText().toString());
            if (value > watcher.maxValue) {
                // Setting the text fires afterTextChanged again, and the new in-range value
                // schedules nothing further.
                watcher.text.setText(watcher.maxValue + "");
            } else if (value < watcher.minValue) {
                watcher.text.setText(watcher.minValue + "");
            }
        } catch (NumberFormatException ex) {
            watcher.text.setText(watcher.fallbackValue + "");
        }
    }
}
