/*
 * Connects an ImportThemeActivity's preview, title, progress and error views to its fields, and
 * its cancel and import buttons to onCancelClicked and onImportClicked. Each view is required, and
 * the typed lookups cast to the field's class, so a missing or mismatched view fails when binding
 * runs. The two buttons are bound only for their click handlers, not stored in fields on the
 * activity, and are kept here so unbind can detach their listeners. unbind clears target first, so
 * it works once and throws on a second call.
 */
package com.weltenix.smsshare2.theming;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class ImportThemeActivity_ViewBinding implements Unbinder {
  private ImportThemeActivity target;

  /**
   * Kept only so unbind can remove the cancel button's click listener.
   */
  private View view6;

  /**
   * Kept only so unbind can remove the import button's click listener.
   */
  private View view7;

  @UiThread
  public ImportThemeActivity_ViewBinding(final ImportThemeActivity target, View source) {
    this.target = target;

    View view;
    target.mPreviewContainer = Utils.findRequiredViewAsType(source, IdRes.ImportThemeActivity_preview_container, "field 'mPreviewContainer'", Group.class);
    target.mPreview = Utils.findRequiredViewAsType(source, IdRes.ImportThemeActivity_preview, "field 'mPreview'", ImageView.class);
    target.mThemeTitle = Utils.findRequiredViewAsType(source, IdRes.ImportThemeActivity_theme_title, "field 'mThemeTitle'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, IdRes.ImportThemeActivity_progress, "field 'mProgress'", ProgressBar.class);
    target.mError = Utils.findRequiredViewAsType(source, IdRes.error, "field 'mError'", TextView.class);
    // The cancel button has no field on the activity; the lookup exists only to attach the click
    // handler.
    view = Utils.findRequiredView(source, IdRes.ImportThemeActivity_cancel, "method 'onCancelClicked'");
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    // Like cancel, the import button is bound only for its click handler.
    view = Utils.findRequiredView(source, IdRes.ImportThemeActivity_import, "method 'onImportClicked'");
    view7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImportClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImportThemeActivity target = this.target;
    // A null target means unbind already ran, so this call throws instead of clearing views twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mPreviewContainer = null;
    target.mPreview = null;
    target.mThemeTitle = null;
    target.mProgress = null;
    target.mError = null;

    // Removing the listeners releases the anonymous listeners, which refer to the activity through
    // target.
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
  }
}
