/*
 * Attaches fourteen views of an ExportDialog layout to its fields and sends clicks on the share,
 * options, file and close views to the matching dialog methods. Each lookup fails with the field
 * or method name if the id is missing from the source view. The click listeners drop repeat clicks
 * that arrive before the previous one is handled. unbind clears every field, removes all four
 * listeners and can run only once.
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
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;

import app.ids.IdRes;

public class ExportDialog_ViewBinding implements Unbinder {
  private ExportDialog target;

  /**
   * Each clickable view is held here, not on the dialog, so that unbind can remove its listener.
   */
  private View view;

  private View view2;

  private View view3;

  private View view4;

  @UiThread
  public ExportDialog_ViewBinding(final ExportDialog target, View source) {
    this.target = target;

    target.mMediaIndicator = Utils.findRequiredViewAsType(source, IdRes.media_indicator, "field 'mMediaIndicator'", TextView.class);
    target.mMediaIcon = Utils.findRequiredViewAsType(source, IdRes.media_icon, "field 'mMediaIcon'", CustomFontAutofitTextView.class);
    target.mRestoreIndicator = Utils.findRequiredViewAsType(source, IdRes.restore_indicator, "field 'mRestoreIndicator'", TextView.class);
    target.mRestoreIcon = Utils.findRequiredViewAsType(source, IdRes.restore_icon, "field 'mRestoreIcon'", CustomFontAutofitTextView.class);
    target.mProgressBack = Utils.findRequiredView(source, IdRes.progress_back, "field 'mProgressBack'");
    target.mDialogBack = Utils.findRequiredView(source, IdRes.dialog_back, "field 'mDialogBack'");
    target.mAnimBack = Utils.findRequiredView(source, IdRes.anim_back, "field 'mAnimBack'");
    target.mIconAnim = Utils.findRequiredViewAsType(source, IdRes.icon_anim, "field 'mIconAnim'", SquareLottieAnimationView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, IdRes.progress, "field 'mProgress'", NumberProgressBar.class);
    target.mIndProgress = Utils.findRequiredViewAsType(source, IdRes.ind_progress, "field 'mIndProgress'", ProgressBar.class);
    target.mProgressTitle = Utils.findRequiredViewAsType(source, IdRes.progress_title, "field 'mProgressTitle'", TextView.class);
    target.mProgressDesc = Utils.findRequiredViewAsType(source, IdRes.progress_desc, "field 'mProgressDesc'", TextView.class);
    target.mMainView = Utils.findRequiredView(source, IdRes.main_view, "field 'mMainView'");
    target.mZipCancelButton = Utils.findRequiredViewAsType(source, IdRes.zip_cancel_button, "field 'mZipCancelButton'", Button.class);
    // The description names the handler method, which appears in the error if the share id is
    // missing from the layout.
    view = Utils.findRequiredView(source, IdRes.share, "method 'onShareClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    view2 = Utils.findRequiredView(source, IdRes.options, "method 'onOptionsClicked'");
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsClicked();
      }
    });
    view3 = Utils.findRequiredView(source, IdRes.file, "method 'onFileClicked'");
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFileClicked();
      }
    });
    view4 = Utils.findRequiredView(source, IdRes.export_close, "method 'onCloseClicked'");
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExportDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaIndicator = null;
    target.mMediaIcon = null;
    target.mRestoreIndicator = null;
    target.mRestoreIcon = null;
    target.mProgressBack = null;
    target.mDialogBack = null;
    target.mAnimBack = null;
    target.mIconAnim = null;
    target.mProgress = null;
    target.mIndProgress = null;
    target.mProgressTitle = null;
    target.mProgressDesc = null;
    target.mMainView = null;
    target.mZipCancelButton = null;

    // Removing the listeners means the views no longer hold the dialog through the anonymous
    // listener objects.
    view.setOnClickListener(null);
    view = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
  }
}
