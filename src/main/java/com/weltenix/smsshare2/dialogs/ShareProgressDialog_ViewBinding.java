/*
 * Connects a ShareProgressDialog to its inflated layout. The constructor finds both progress bars,
 * both status texts and both buttons, stores them in the dialog's fields and attaches debounced
 * listeners that call onCancelClicked and onBackgroundClicked. unbind clears those fields and
 * listeners and may run only once.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.ids.R;

public class ShareProgressDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private ShareProgressDialog target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View cancelButton;

  private View runInBackButton;

  @UiThread
  public ShareProgressDialog_ViewBinding(final ShareProgressDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has a different type, so the layout must provide
    // all six views.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", NumberProgressBar.class);
    target.mIndProgressBar = Utils.findRequiredViewAsType(source, R.id.indProgressBar, "field 'mIndProgressBar'", ProgressBar.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.mStatus2 = Utils.findRequiredViewAsType(source, R.id.status2, "field 'mStatus2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'mCancel' and method 'onCancelClicked'");
    // The same view is found once, then cast for the field and reused for the click listener.
    target.mCancel = Utils.castView(view, R.id.cancelButton, "field 'mCancel'", Button.class);
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.runInBackButton, "field 'mRunInBack' and method 'onBackgroundClicked'");
    target.mRunInBack = Utils.castView(view, R.id.runInBackButton, "field 'mRunInBack'", Button.class);
    runInBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareProgressDialog target = this.target;
    // A second unbind throws IllegalStateException instead of failing on the already-nulled
    // buttons.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mIndProgressBar = null;
    target.mStatus = null;
    target.mStatus2 = null;
    target.mCancel = null;
    target.mRunInBack = null;

    // Removing the listeners stops the buttons from calling the dialog after unbind.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    runInBackButton.setOnClickListener(null);
    runInBackButton = null;
  }
}
