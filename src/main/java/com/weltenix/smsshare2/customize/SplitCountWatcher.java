/*
 * Checks what the user types into the split-count field. An in-range number moves the seek bar and
 * is stored at once. Empty or out-of-range text is left for one second before DelayedClamp
 * corrects it. Every edit cancels any pending correction, so a correction runs only after a full
 * second without further edits.
 */
package com.weltenix.smsshare2.customize;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

class SplitCountWatcher implements TextWatcher {
    final PDFFragment owner;
    final EditText text;
    final int max;
    final PDFFragment.ValueSetter setter;
    final int min;
    final SeekBar bar;

    Handler handler;
    Runnable pendingCheck;

    SplitCountWatcher(PDFFragment owner, EditText text, int max, PDFFragment.ValueSetter setter, int min, SeekBar bar) {
        this.owner = owner;
        this.text = text;
        this.max = max;
        this.setter = setter;
        this.min = min;
        this.bar = bar;
        // A Handler built without a Looper uses the creating thread's looper, here the UI thread
        // that runs onCreateView.
        handler = new Handler();
        pendingCheck = new DelayedClamp(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // Cancelling first means at most one DelayedClamp is ever queued.
        handler.removeCallbacks(pendingCheck);
        if (TextUtils.isEmpty(s.toString())) {
            // Give the user a moment to finish typing before correcting the value
            handler.postDelayed(pendingCheck, 1000);
        } else {
            try {
                int newValue = Integer.parseInt(s.toString());
                if (newValue > max || newValue < min) {
                    handler.postDelayed(pendingCheck, 1000);
                    return;
                }
                // This setProgress is programmatic, so the bar's listener sees fromUser false and
                // does not rewrite the text.
                bar.setProgress(newValue - min);
                setter.setValue(newValue);
                owner.listener.onDefaultsRestored();
            } catch (NumberFormatException e) {
                // Non-numeric text, or a number too large for an int such as 99999999999, is
                // replaced by max at once. The replace runs this method again with valid text.
                s.replace(0, s.length(), max + "", 0, (max + "").length());
                setter.setValue(max);
                owner.listener.onDefaultsRestored();
            }
        }
    }
}
