/*
 * Attaches the password and compression views of a ZipFragment layout to its fields and later
 * detaches them. The constructor looks up all six views in the source view and fails, naming the
 * field, if any id is missing. unbind sets the fields back to null and can run only once.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class ZipFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the null check there is what rejects a second call.
   */
  private ZipFragment target;

  @UiThread
  public ZipFragment_ViewBinding(ZipFragment target, View source) {
    this.target = target;

    target.mPasswordContainer = Utils.findRequiredView(source, IdRes.password_container, "field 'mPasswordContainer'");
    target.mPassword = Utils.findRequiredViewAsType(source, IdRes.password, "field 'mPassword'", EditText.class);
    target.mPasswordSwitch = Utils.findRequiredViewAsType(source, IdRes.password_switch, "field 'mPasswordSwitch'", Switch.class);
    target.mPasswordSwitchContainer = Utils.findRequiredView(source, IdRes.password_switch_container, "field 'mPasswordSwitchContainer'");
    target.mCompressionLevel = Utils.findRequiredViewAsType(source, IdRes.compression_level, "field 'mCompressionLevel'", Spinner.class);
    target.mCompressionLevelContainer = Utils.findRequiredView(source, IdRes.compression_level_container, "field 'mCompressionLevelContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local before the field is cleared, so the nulling below still has the dialog's
    // fragment to work on.
    ZipFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordContainer = null;
    target.mPassword = null;
    target.mPasswordSwitch = null;
    target.mPasswordSwitchContainer = null;
    target.mCompressionLevel = null;
    target.mCompressionLevelContainer = null;
  }
}
