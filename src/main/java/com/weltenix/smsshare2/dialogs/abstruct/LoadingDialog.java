/*
 * Adds nothing to ProgressDialog2; both constructors pass straight through, so it behaves as its
 * parent.
 */
package com.weltenix.smsshare2.dialogs.abstruct;

import android.content.Context;

/**
 * The progress dialog under the name the design page uses for it.
 */
public class LoadingDialog extends ProgressDialog2 {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog() {
        super();
    }
}
