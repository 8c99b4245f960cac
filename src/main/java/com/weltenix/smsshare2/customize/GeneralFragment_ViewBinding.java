/*
 * Binds GeneralFragment's eight view fields to the inflated layout by id and routes clicks on the
 * export dialog row to onExportDialogClicked. unbind clears the fields and that listener, and it
 * may be called only once.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class GeneralFragment_ViewBinding implements Unbinder {
  private GeneralFragment target;

  private View exportDialogContainerClick;

  @UiThread
  public GeneralFragment_ViewBinding(final GeneralFragment target, View source) {
    this.target = target;

    View view;
    target.mThemeDialog = Utils.findRequiredViewAsType(source, IdRes.themeDialogSwitch, "field 'mThemeDialog'", Switch.class);
    target.mThemeDialogContainer = Utils.findRequiredViewAsType(source, IdRes.themeDialogContainer, "field 'mThemeDialogContainer'", ViewGroup.class);
    target.mExportDialog = Utils.findRequiredViewAsType(source, IdRes.exportDialogSwitch, "field 'mExportDialog'", Switch.class);
    view = Utils.findRequiredView(source, IdRes.exportDialogContainer, "field 'mExportDialogContainer' and method 'onExportDialogClicked'");
    // The row is looked up once as a plain View, then cast to ViewGroup for the field, while the
    // same View keeps the click listener; castView fails if the type does not match.
    target.mExportDialogContainer = Utils.castView(view, IdRes.exportDialogContainer, "field 'mExportDialogContainer'", ViewGroup.class);
    exportDialogContainerClick = view;
    // Suppresses a repeated click that arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExportDialogClicked();
      }
    });
    target.mKeepFiles = Utils.findRequiredViewAsType(source, IdRes.keepFilesSpinner, "field 'mKeepFiles'", Spinner.class);
    target.mKeepFilesContainer = Utils.findRequiredViewAsType(source, IdRes.keepFilesContainer, "field 'mKeepFilesContainer'", ViewGroup.class);
    target.mShareFormat = Utils.findRequiredViewAsType(source, IdRes.shareFormatSpinner, "field 'mShareFormat'", Spinner.class);
    target.mShareFormatContainer = Utils.findRequiredViewAsType(source, IdRes.shareFormatContainer, "field 'mShareFormatContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GeneralFragment target = this.target;
    // Throws on a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThemeDialog = null;
    target.mThemeDialogContainer = null;
    target.mExportDialog = null;
    target.mExportDialogContainer = null;
    target.mKeepFiles = null;
    target.mKeepFilesContainer = null;
    target.mShareFormat = null;
    target.mShareFormatContainer = null;

    // Removing the listener releases the fragment captured by it.
    exportDialogContainerClick.setOnClickListener(null);
    exportDialogContainerClick = null;
  }
}
