/*
 * Connects the dialog's annotated fields to the views of its inflated layout and routes four view
 * clicks to the dialog's handler methods. The constructor looks up every view by id and fails on a
 * missing one. It keeps the clickable views so unbind can detach their listeners. unbind clears
 * all of it and may run only once.
 */
package com.weltenix.smsshare2.dialogs.sharedialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.github.angads25.toggle.widget.LabeledSwitch;

public class ShareTypeDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then uses it to detect a second call.
   */
  private ShareTypeDialog target;

  /**
   * These clickable views are kept only so unbind can remove their listeners.
   */
  private View nextButtonView;

  private View hideOptionsView;

  private View linkSettingsView;

  private View cancelView;

  @UiThread
  public ShareTypeDialog_ViewBinding(final ShareTypeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // missing or the view has another type. A layout change therefore fails here instead of as a
    // later NullPointerException.
    target.mShareTypes = Utils.findRequiredViewAsType(source, IdRes.share_types, "field 'mShareTypes'", RecyclerView.class);
    target.mCompressSwitch = Utils.findRequiredViewAsType(source, IdRes.save_pdf_compress, "field 'mCompressSwitch'", LabeledSwitch.class);
    target.mRestoreSwitch = Utils.findRequiredViewAsType(source, IdRes.restorable_backup, "field 'mRestoreSwitch'", LabeledSwitch.class);
    target.mMediaSwitch = Utils.findRequiredViewAsType(source, IdRes.export_media, "field 'mMediaSwitch'", LabeledSwitch.class);
    target.mLinksSwitch = Utils.findRequiredViewAsType(source, IdRes.show_link_previews, "field 'mLinksSwitch'", LabeledSwitch.class);
    target.mHideOptions = Utils.findRequiredViewAsType(source, IdRes.hide_options, "field 'mHideOptions'", CustomFontAutofitTextView.class);
    target.mOptionsContainer = Utils.findRequiredView(source, IdRes.options_container, "field 'mOptionsContainer'");
    // The next button is both a field and a click target, so it is looked up once and then cast
    // separately.
    view = Utils.findRequiredView(source, IdRes.button_next, "field 'mNextButton' and method 'onNextClicked'");
    target.mNextButton = Utils.castView(view, IdRes.button_next, "field 'mNextButton'", Button.class);
    nextButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so one tap
    // triggers one call to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    target.mRestorableInfoButton = Utils.findRequiredView(source, IdRes.info_restorable, "field 'mRestorableInfoButton'");
    target.mMediaInfoButton = Utils.findRequiredView(source, IdRes.info_media, "field 'mMediaInfoButton'");
    target.mLinksInfoButton = Utils.findRequiredView(source, IdRes.info_links, "field 'mLinksInfoButton'");
    // Views bound only for clicks are kept in this object, not stored on the dialog.
    view = Utils.findRequiredView(source, IdRes.hide_options_layout, "method 'onHideOptionsClick'");
    hideOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHideOptionsClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.link_settings, "method 'onLinksPreviewSettingsClicked'");
    linkSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLinksPreviewSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.cancel_dialog, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target and clears it first, so a second call throws instead of clearing twice.
    ShareTypeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and detaching the listeners drops the references between the dialog and
    // its old views.
    target.mShareTypes = null;
    target.mCompressSwitch = null;
    target.mRestoreSwitch = null;
    target.mMediaSwitch = null;
    target.mLinksSwitch = null;
    target.mHideOptions = null;
    target.mOptionsContainer = null;
    target.mNextButton = null;
    target.mRestorableInfoButton = null;
    target.mMediaInfoButton = null;
    target.mLinksInfoButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    hideOptionsView.setOnClickListener(null);
    hideOptionsView = null;
    linkSettingsView.setOnClickListener(null);
    linkSettingsView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
