/*
 * Deferred correction for a range-bound edit text that RangeTextWatcher posts after a pause: it
 * rewrites out-of-range text to the nearest bound, then passes that bound to the sink and the form
 * listener.
 */
package com.weltenix.smsshare2.util;

class ClampRunnable implements Runnable {
    final RangeTextWatcher watcher;

    ClampRunnable(RangeTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            int value = Integer.parseInt(watcher.text.getText().toString());
            // Setting the text fires the watcher again, and the now in-range value also moves the
            // seek bar; with min 5 and max 60, text 75 becomes 60.
            if (value > watcher.max) {
                watcher.text.setText("" + watcher.max);
                watcher.sink.setValue(watcher.max);
                FormViewBinder.notifyChanged(watcher.listener);
            } else if (value < watcher.min) {
                watcher.text.setText("" + watcher.min);
                watcher.sink.setValue(watcher.min);
                FormViewBinder.notifyChanged(watcher.listener);
            }
        } catch (NumberFormatException stringWithNumber) {
            // empty or unparsable text is restored from the seek bar position
            int value = watcher.seekBar.getProgress() + watcher.min;
            watcher.text.setText("" + value);
            watcher.sink.setValue(value);
            FormViewBinder.notifyChanged(watcher.listener);
        }
    }
}
