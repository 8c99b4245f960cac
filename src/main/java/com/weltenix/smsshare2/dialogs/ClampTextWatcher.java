/*
 * Watches one number field for PageSizeDialog. When the text is empty, unparsable or outside
 * minValue..maxValue, it schedules a ClampRunnable on a Handler, and that runnable later reads the
 * same field and limits back through this object. A valid edit schedules nothing, and every edit
 * first cancels any pending run.
 */
package com.weltenix.smsshare2.dialogs;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

// Pulls an out-of-range or unparsable value back into range one second after the last edit
class ClampTextWatcher implements TextWatcher {
    final int maxValue;
    final int minValue;
    final int fallbackValue;
    final EditText text;
    final PageSizeDialog owner;
    Handler handler;
    Runnable clampRunnable;

    ClampTextWatcher(PageSizeDialog dialog, EditText text, int maxValue, int minValue, int fallbackValue) {
        this.owner = dialog;
        this.text = text;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.fallbackValue = fallbackValue;
        // new Handler() takes the constructing thread's looper, so the clamp runs on the thread
        // that built the dialog.
        handler = new Handler();
        clampRunnable = new ClampRunnable(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        handler.removeCallbacks(clampRunnable);
        if (TextUtils.isEmpty(s.toString())) {
            handler.postDelayed(clampRunnable, 1000);
            return;
        }
        try {
            int value = Integer.parseInt(s.toString());
            // Typing 5000 with limits 200..4000: "5" and "50" schedule a run, "500" only cancels
            // it, "5000" schedules again, and one second later the field reads 4000.
            if (value > maxValue || value < minValue) {
                handler.postDelayed(clampRunnable, 1000);
            }
        } catch (NumberFormatException ex) {
            handler.postDelayed(clampRunnable, 1000);
        }
    }
}
