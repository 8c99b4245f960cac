/*
 * Shows a progress layout as a full activity with no title bar and a transparent window. The user
 * cannot dismiss it by touching outside or by pressing back. A static field holds the live
 * instance from onCreate until onDestroy.
 */
package com.weltenix.smsshare2.dialogs;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import app.core.BaseActivity;
import app.ids.LayoutRes;

public class ProgressActivityDialog extends BaseActivity {
    private static ProgressActivityDialog instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait sensor lock is requested on every API level except Android O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        setContentView(LayoutRes.activity_dialog_progress);
        setFinishOnTouchOutside(false);
        instance = this;
    }

    @Override
    public void onBackPressed() {
        // prevent back button press
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
