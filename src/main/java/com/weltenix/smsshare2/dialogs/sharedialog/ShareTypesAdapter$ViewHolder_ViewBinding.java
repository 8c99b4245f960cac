/*
 * Fills the six view fields of a ShareTypesAdapter row holder from its item layout and clears them
 * again on unbind. Each lookup fails with a message naming the field if the layout lacks that id
 * or holds a view of another type.
 */
package com.weltenix.smsshare2.dialogs.sharedialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class ShareTypesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareTypesAdapter.ViewHolder target;

  @UiThread
  public ShareTypesAdapter$ViewHolder_ViewBinding(ShareTypesAdapter.ViewHolder target, View source) {
    this.target = target;

    // All six views are required because onBindViewHolder uses each of them.
    target.titleView = Utils.findRequiredViewAsType(source, IdRes.title, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, IdRes.subtitle, "field 'subtitleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, IdRes.description, "field 'descriptionView'", TextView.class);
    target.smsMmsView = Utils.findRequiredViewAsType(source, IdRes.sms_mms_handled, "field 'smsMmsView'", TextView.class);
    target.previewView = Utils.findRequiredViewAsType(source, IdRes.preview_image, "field 'previewView'", ImageView.class);
    target.settingsView = Utils.findRequiredViewAsType(source, IdRes.open_settings_button, "field 'settingsView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareTypesAdapter.ViewHolder target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.subtitleView = null;
    target.descriptionView = null;
    target.smsMmsView = null;
    target.previewView = null;
    target.settingsView = null;
  }
}
