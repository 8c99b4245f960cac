/*
 * Attaches debounced click listeners to the loadButton and saveButton views of a SaveLoadDialog
 * layout, calling OnLoadClick and OnSaveClick on it. No view is stored in the dialog itself.
 * unbind removes both listeners and may be called only once; a second call throws
 * IllegalStateException.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.R;

public class SaveLoadDialog_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is how a repeated unbind is detected.
   */
  private SaveLoadDialog target;

  private View loadButton;

  private View saveButton;

  @UiThread
  public SaveLoadDialog_ViewBinding(final SaveLoadDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the source view has no loadButton; the same holds for saveButton.
    view = Utils.findRequiredView(source, R.id.loadButton, "method 'OnLoadClick'");
    loadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnLoadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'OnSaveClick'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveLoadDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both buttons must still be set here, which the one-time target check guarantees.
    loadButton.setOnClickListener(null);
    loadButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
  }
}
