/*
 * Binds a FileNamesFragment's inflated views: it stores the five name EditTexts in the fragment
 * and routes clicks on the reset view to onResetClicked. unbind() clears those fields and the
 * listener, and it can run only once.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

/**
 * The constructor requires every id to be present in the layout, and unbind() must be called at
 * most once per instance.
 */
public class FileNamesFragment_ViewBinding implements Unbinder {
  private FileNamesFragment target;

  private View viewReset;

  @UiThread
  public FileNamesFragment_ViewBinding(final FileNamesFragment target, View source) {
    this.target = target;

    View view;
    // Each name field is type-checked as an EditText, so setupAutocomplete can rely on EditText
    // methods.
    target.mConvName = Utils.findRequiredViewAsType(source, IdRes.convName, "field 'mConvName'", EditText.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, IdRes.groupName, "field 'mGroupName'", EditText.class);
    target.mCustomGroupName = Utils.findRequiredViewAsType(source, IdRes.customGroupName, "field 'mCustomGroupName'", EditText.class);
    target.mMultiFolderName = Utils.findRequiredViewAsType(source, IdRes.multiFolderName, "field 'mMultiFolderName'", EditText.class);
    target.mCloudFolderName = Utils.findRequiredViewAsType(source, IdRes.cloudFolderName, "field 'mCloudFolderName'", EditText.class);
    // The only clickable binding. It uses a debounced listener, so a double tap resets only once.
    view = Utils.findRequiredView(source, IdRes.resetNames, "method 'onResetClicked'");
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileNamesFragment target = this.target;
    // A repeated unbind throws instead of dereferencing already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConvName = null;
    target.mGroupName = null;
    target.mCustomGroupName = null;
    target.mMultiFolderName = null;
    target.mCloudFolderName = null;

    // Removed because the listener holds the fragment and would otherwise keep calling it after
    // unbind.
    viewReset.setOnClickListener(null);
    viewReset = null;
  }
}
