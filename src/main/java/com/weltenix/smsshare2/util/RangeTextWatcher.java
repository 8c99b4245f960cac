/*
 * Watches the editable label of a seek bar covering [min, max]. An in-range number goes at once to
 * the seek bar, the sink and the form listener. Empty or out-of-range text stays as typed, and a
 * ClampRunnable corrects it one second after the last edit.
 */
package com.weltenix.smsshare2.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

import app.ui.fragment.FragmentListener;

class RangeTextWatcher implements TextWatcher {
    final EditText text;
    final int max;
    final FormViewBinder.IntValueSink sink;
    final FragmentListener listener;
    final int min;
    final SeekBar seekBar;
    Handler handler;
    Runnable tidy;

    RangeTextWatcher(EditText textEdit, int max, FormViewBinder.IntValueSink sink, FragmentListener listener, int min, SeekBar seekBar) {
        this.text = textEdit;
        this.max = max;
        this.sink = sink;
        this.listener = listener;
        this.min = min;
        this.seekBar = seekBar;
        handler = new Handler();
        tidy = new ClampRunnable(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable str) {
        // Cancelling first keeps at most one correction pending, so the clamp runs only after a
        // second without edits.
        handler.removeCallbacks(tidy);
        if (TextUtils.isEmpty(str.toString())) {
            handler.postDelayed(tidy, 1000);
            return;
        }
        try {
            int value = Integer.parseInt(str.toString());
            if (value > max || value < min) {
                handler.postDelayed(tidy, 1000);
            } else {
                // Progress is offset by min: with min 5 and text 12, progress becomes 7.
                seekBar.setProgress(value - min);
                sink.setValue(value);
                FormViewBinder.notifyChanged(listener);
            }
        } catch (NumberFormatException stringWithNumber) {
            // unparsable text is replaced with the maximum value
            String value = "" + max;
            // Replacing the editable fires this watcher again, and the maximum then parses as in
            // range and moves the seek bar.
            str.replace(0, str.length(), value, 0, value.length());
            sink.setValue(max);
            FormViewBinder.notifyChanged(listener);
        }
    }
}
