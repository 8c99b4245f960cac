/*
 * Shows a success dialog whose body is any layout the caller names. The static show method puts
 * the layout id in the intent, and createDialogContent inflates it.
 */
package com.weltenix.smsshare2.dialogs.animateddialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.weltenix.smsshare2.dialogs.abstruct.AnimatedDialogActivity;

public class SuccessAnimatedDialogActivity extends AnimatedDialogActivity {

    public static void show(Context ctx, int contentViewResId) {
        Intent intent = AnimatedDialogActivity.createIntent(ctx, SuccessAnimatedDialogActivity.class);
        intent.putExtra(EXTRA_CONTENT_VIEW_RESID, contentViewResId);
        ctx.startActivity(intent);
    }

    @Override
    protected View createDialogContent() {
        // Without the extra the id is -1, which is not a valid layout, so show is the intended way
        // to open this dialog.
        int layoutResId = getIntent().getIntExtra(EXTRA_CONTENT_VIEW_RESID, -1);
        return getLayoutInflater().inflate(layoutResId, null);
    }

    /**
     * Kept private, so show is the only way from outside to set the layout id.
     */
    private static final String EXTRA_CONTENT_VIEW_RESID = "content_view_res_id";

}
