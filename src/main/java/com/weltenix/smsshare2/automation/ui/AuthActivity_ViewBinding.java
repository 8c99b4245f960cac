/*
 * ButterKnife binding that fills AuthActivity's four view fields from a layout and clears them
 * again. The constructor looks up each id in source and fails if a view is missing or has another
 * type. unbind nulls the fields and may run only once.
 */
package com.weltenix.smsshare2.automation.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import res.R;

public class AuthActivity_ViewBinding implements Unbinder
{
    private AuthActivity target;

    @UiThread
    public AuthActivity_ViewBinding(AuthActivity target, View source)
    {
        this.target = target;

        target.mRemove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'mRemove'", Button.class);
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.login, "field 'mLogin'", Button.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", Button.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        AuthActivity target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRemove = null;
        target.mLogin = null;
        target.mCancel = null;
        target.mDescription = null;
    }
}
