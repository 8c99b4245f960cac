/*
 * Connects NewAutomationActivity's fields and click handlers to its layout when constructed, and
 * undoes all of it in unbind. The constructor looks up each required view, assigns the field views
 * onto the target and attaches one debouncing listener per handler, keeping each clickable view in
 * its own field. unbind then nulls the target's fields and uses the kept views to remove the
 * listeners, so it must run once, after construction, while those views are still held.
 */
package com.weltenix.smsshare2.automation.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;

/**
 * Binds the editor's fields and wires its row clicks to the @OnClick handlers of
 * NewAutomationActivity. The add-location hint is both a field and a click target.
 */
public class NewAutomationActivity_ViewBinding implements Unbinder
{
    /**
     * Held only to reach the activity in unbind; null afterwards marks the bindings as cleared.
     */
    private NewAutomationActivity target;

    /**
     * The views that received click listeners, kept so unbind can remove them; hintView is the
     * same view as the target's mAddLocationHint.
     */
    private View hintView;
    private View conversationsRowView;
    private View formatRowView;
    private View deletionRowView;
    private View repeatRowView;
    private View propertiesView;
    private View addStorageView;

    @UiThread
    public NewAutomationActivity_ViewBinding(final NewAutomationActivity target, View source)
    {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException, quoting the description, when the
        // view is absent from the layout or has another type.
        target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
        target.mConversationsTextView = Utils.findRequiredViewAsType(source, R.id.conversations, "field 'mConversationsTextView'", TextView.class);
        target.mFormatTextView = Utils.findRequiredViewAsType(source, R.id.format, "field 'mFormatTextView'", TextView.class);
        target.mDeletionSummery = Utils.findRequiredViewAsType(source, R.id.deletion_summary, "field 'mDeletionSummery'", TextView.class);
        target.mRepeatTextView = Utils.findRequiredViewAsType(source, R.id.repeat, "field 'mRepeatTextView'", TextView.class);
        target.mSaveLocations = Utils.findRequiredViewAsType(source, R.id.save_locations, "field 'mSaveLocations'", RecyclerView.class);
        // The description names both the field and the method, since this one view serves as both.
        view = Utils.findRequiredView(source, R.id.hint_add_location, "field 'mAddLocationHint' and method 'onHintAddStorageClick'");
        target.mAddLocationHint = view;
        hintView = view;
        // DebouncingOnClickListener drops clicks that follow another too quickly, so a double tap
        // calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHintAddStorageClick();
            }
        });
        // The tooltip views are fields only; no click is bound to mToolTipClose here.
        target.mToolTip = Utils.findRequiredView(source, R.id.tooltip, "field 'mToolTip'");
        target.mToolTipText = Utils.findRequiredViewAsType(source, R.id.tooltip_text, "field 'mToolTipText'", TextView.class);
        target.mToolTipClose = Utils.findRequiredView(source, R.id.tooltip_close, "field 'mToolTipClose'");

        // The rows below are click targets only; their views are kept in this class, not on the
        // activity.
        view = Utils.findRequiredView(source, R.id.conversations_row, "method 'onConversationsClick'");
        conversationsRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConversationsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.format_row, "method 'onFormatClick'");
        formatRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFormatClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.deletion_row, "method 'onDeletionClick'");
        deletionRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeletionClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.repeat_row, "method 'onRepeatClick'");
        repeatRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRepeatClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.properties, "method 'onPropsClick'");
        propertiesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPropsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.add_storage, "method 'onAddStorageClick'");
        addStorageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddStorageClick();
            }
        });
    }

    /**
     * Clears the view references and click listeners. A second call throws, because target is
     * nulled on the first.
     */
    @Override
    @CallSuper
    public void unbind()
    {
        NewAutomationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mConversationsTextView = null;
        target.mFormatTextView = null;
        target.mDeletionSummery = null;
        target.mRepeatTextView = null;
        target.mSaveLocations = null;
        target.mAddLocationHint = null;
        target.mToolTip = null;
        target.mToolTipText = null;
        target.mToolTipClose = null;

        // The kept views are needed after the target's fields are cleared, because the listeners
        // sit on them.
        hintView.setOnClickListener(null);
        hintView = null;
        conversationsRowView.setOnClickListener(null);
        conversationsRowView = null;
        formatRowView.setOnClickListener(null);
        formatRowView = null;
        deletionRowView.setOnClickListener(null);
        deletionRowView = null;
        repeatRowView.setOnClickListener(null);
        repeatRowView = null;
        propertiesView.setOnClickListener(null);
        propertiesView = null;
        addStorageView.setOnClickListener(null);
        addStorageView = null;
    }
}
