/*
 * ButterKnife binding that fills the four view fields of one AutomationsAdapter row (icon, name,
 * summery, storage) from its item layout. The constructor runs when the holder is built and fails
 * on a missing or mistyped view. unbind nulls the fields and throws if called a second time.
 */
package com.weltenix.smsshare2.automation.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import res.R;

public class AutomationsAdapter$ViewHolder_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private AutomationsAdapter.ViewHolder target;

    @UiThread
    public AutomationsAdapter$ViewHolder_ViewBinding(AutomationsAdapter.ViewHolder target, View source)
    {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.summery = Utils.findRequiredViewAsType(source, R.id.summery, "field 'summery'", TextView.class);
        target.storage = Utils.findRequiredViewAsType(source, R.id.storage, "field 'storage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        AutomationsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.name = null;
        target.summery = null;
        target.storage = null;
    }
}
