/*
 * Connects AdvancedFragment's annotated fields and click handlers to views found by id in a source
 * view, and undoes all of it in unbind. The constructor looks up nine field views, failing when an
 * id is missing or has the wrong type. It wires four buttons to the fragment's handlers through
 * DebouncingOnClickListener. It also keeps those buttons so that unbind can later detach their
 * listeners. unbind may run only once, because it nulls target and the next call throws.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;

public class AdvancedFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses a null value to detect a second call.
   */
  private AdvancedFragment target;

  /**
   * Kept only so unbind can remove the click listener from this button.
   */
  private View restartView;

  private View resetView;

  private View copyAndroidIdView;

  private View copyUserIdView;

  @UiThread
  public AdvancedFragment_ViewBinding(final AdvancedFragment target, View source) {
    this.target = target;

    // Throws when the id is absent from source or the view is not a SwitchCompat; the quoted text
    // names the field in that error.
    target.mThemeDialog = Utils.findRequiredViewAsType(source, R.id.theme_dialog, "field 'mThemeDialog'", SwitchCompat.class);
    target.mThemeDialogContainer = Utils.findRequiredViewAsType(source, R.id.theme_dialog_container, "field 'mThemeDialogContainer'", ViewGroup.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
    target.mUserId = Utils.findRequiredViewAsType(source, R.id.user_id, "field 'mUserId'", TextView.class);
    target.mAndroidId = Utils.findRequiredViewAsType(source, R.id.android_id, "field 'mAndroidId'", TextView.class);
    // Uses findRequiredView without a type check because the field is declared as a plain View.
    target.mStorageMethodContainer = Utils.findRequiredView(source, R.id.storage_method_container, "field 'mStorageMethodContainer'");
    target.mStorageMethod = Utils.findRequiredViewAsType(source, R.id.storage_method, "field 'mStorageMethod'", Spinner.class);
    target.mShareFormat = Utils.findRequiredViewAsType(source, R.id.share_format, "field 'mShareFormat'", Spinner.class);
    target.mShareFormatContainer = Utils.findRequiredViewAsType(source, R.id.share_format_container, "field 'mShareFormatContainer'", ViewGroup.class);
    restartView = Utils.findRequiredView(source, R.id.restart_btn, "method 'onRestartClicked'");
    // DebouncingOnClickListener ignores clicks that follow another too quickly, so a double tap
    // runs onRestartClicked once.
    restartView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRestartClicked();
      }
    });
    resetView = Utils.findRequiredView(source, R.id.reset_btn, "method 'onResetClicked'");
    resetView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetClicked();
      }
    });
    copyAndroidIdView = Utils.findRequiredView(source, R.id.copy_android_id, "method 'onCopyAndroidIdClicked'");
    copyAndroidIdView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyAndroidIdClicked();
      }
    });
    copyUserIdView = Utils.findRequiredView(source, R.id.copy_user_id, "method 'onCopyUserIdClicked'");
    copyUserIdView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyUserIdClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdvancedFragment target = this.target;
    // A second unbind fails here instead of dereferencing the already-cleared button fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the fragment's references to views from this layout.
    target.mThemeDialog = null;
    target.mThemeDialogContainer = null;
    target.mAppVersion = null;
    target.mUserId = null;
    target.mAndroidId = null;
    target.mStorageMethodContainer = null;
    target.mStorageMethod = null;
    target.mShareFormat = null;
    target.mShareFormatContainer = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures the fragment.
    restartView.setOnClickListener(null);
    restartView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    copyAndroidIdView.setOnClickListener(null);
    copyAndroidIdView = null;
    copyUserIdView.setOnClickListener(null);
    copyUserIdView = null;
  }
}
