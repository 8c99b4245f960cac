/*
 * Runs as the delayed check queued by SplitCountWatcher. It parses the field again and, if the
 * number is above max or below min, writes that bound into the field and the preference and then
 * notifies the fragment's listener.
 */
package com.weltenix.smsshare2.customize;

// Brings the typed split count back into the allowed range
class DelayedClamp implements Runnable {
    final SplitCountWatcher watcher;

    DelayedClamp(SplitCountWatcher splitCountWatcher) {
        watcher = splitCountWatcher;
    }

    @Override
    public void run() {
        try {
            int value = Integer.parseInt(watcher.text.getText().toString());
            if (value > watcher.max) {
                // Writing the bound calls the watcher's afterTextChanged again, and this time the
                // value is in range, so the seek bar moves to it.
                watcher.text.setText(watcher.max + "");
                watcher.setter.setValue(watcher.max);
                watcher.owner.listener.onDefaultsRestored();
            } else if (value < watcher.min) {
                watcher.text.setText(watcher.min + "");
                watcher.setter.setValue(watcher.min);
                watcher.owner.listener.onDefaultsRestored();
            }
        } catch (NumberFormatException e) {
            // Text that is not a number falls back to the seek bar's current value. For example,
            // progress 80 with min 20 puts 100 back into the field.
            int newProgress = watcher.bar.getProgress() + watcher.min;
            watcher.text.setText(newProgress + "");
            watcher.setter.setValue(newProgress);
            watcher.owner.listener.onDefaultsRestored();
        }
    }
}
