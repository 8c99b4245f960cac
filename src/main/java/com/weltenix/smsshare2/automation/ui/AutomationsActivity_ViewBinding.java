/*
 * ButterKnife binding that attaches AutomationsActivity's list, empty-state view and floating
 * button from a layout. The constructor fails on a missing or wrongly typed view. unbind clears
 * the three fields and may be called only once.
 */
package com.weltenix.smsshare2.automation.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import res.R;

public class AutomationsActivity_ViewBinding implements Unbinder
{
    private AutomationsActivity target;

    @UiThread
    public AutomationsActivity_ViewBinding(AutomationsActivity target, View source)
    {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        // mNoAutomations is only shown or hidden, so it is looked up as a plain View with no type
        // check.
        target.mNoAutomations = Utils.findRequiredView(source, R.id.no_automations, "field 'mNoAutomations'");
        target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", ExtendedFloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        AutomationsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
        target.mNoAutomations = null;
        target.mFab = null;
    }
}
