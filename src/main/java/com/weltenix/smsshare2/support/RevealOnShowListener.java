/*
 * When the dialog is shown, hides its form in a software layer and schedules DelayedRevealRunnable
 * to reveal it 100 ms later.
 */
package com.weltenix.smsshare2.support;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import app.ids.IdRes;

class RevealOnShowListener implements DialogInterface.OnShowListener {
    final FAQListActivity activity;
    final View dialogView;

    RevealOnShowListener(FAQListActivity activity, View dialogView) {
        this.activity = activity;
        this.dialogView = dialogView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        View targetView = dialogView.findViewById(IdRes.login_form);
        targetView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        targetView.setVisibility(View.INVISIBLE);

        // Handler() binds to the calling thread's looper, so the reveal runs on that same thread.
        new Handler().postDelayed(new DelayedRevealRunnable(this), 100);
    }
}
