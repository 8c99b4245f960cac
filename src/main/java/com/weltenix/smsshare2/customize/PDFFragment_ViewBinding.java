/*
 * Connects a PDFFragment to its inflated layout. The constructor looks up every setting view by
 * id, assigns it to the matching fragment field, and sends taps on the splitting and numbering
 * containers to the fragment's click methods through debouncing listeners. unbind undoes all of
 * this exactly once: it nulls each view field and removes both click listeners. A second call
 * throws IllegalStateException.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class PDFFragment_ViewBinding implements Unbinder {
  /**
   * A null target means unbind has already run; unbind checks this before clearing anything.
   */
  private PDFFragment target;

  private View splittingContainerView;

  private View numberingContainerView;

  @UiThread
  public PDFFragment_ViewBinding(final PDFFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed, so a layout that lacks one of these ids, or has the wrong
    // view type, fails here when the fragment binds instead of later in onCreateView.
    target.mSplitCount = Utils.findRequiredViewAsType(source, IdRes.split_count, "field 'mSplitCount'", SeekBar.class);
    target.mSplitCountValue = Utils.findRequiredViewAsType(source, IdRes.split_count_value, "field 'mSplitCountValue'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, IdRes.password, "field 'mPassword'", EditText.class);
    target.mPasswordContainer = Utils.findRequiredView(source, IdRes.password_container, "field 'mPasswordContainer'");
    target.mSplitting = Utils.findRequiredViewAsType(source, IdRes.splitting, "field 'mSplitting'", Switch.class);
    target.mSplittingDescription = Utils.findRequiredViewAsType(source, IdRes.splitting_description, "field 'mSplittingDescription'", TextView.class);
    target.mSearchable = Utils.findRequiredViewAsType(source, IdRes.searchable, "field 'mSearchable'", Switch.class);
    target.mSearchableContainer = Utils.findRequiredView(source, IdRes.searchable_container, "field 'mSearchableContainer'");
    target.mNumbering = Utils.findRequiredViewAsType(source, IdRes.numbering, "field 'mNumbering'", Switch.class);
    target.mNumberingDescription = Utils.findRequiredViewAsType(source, IdRes.numbering_description, "field 'mNumberingDescription'", TextView.class);
    // The container views have no fragment field. They are kept only so that unbind can detach
    // their click listeners.
    view = Utils.findRequiredView(source, IdRes.splitting_container, "method 'onSplittingClicked'");
    splittingContainerView = view;
    // The debouncing listener ignores quick repeat taps, so one double tap does not toggle the
    // splitting switch twice through performClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSplittingClicked();
      }
    });
    view = Utils.findRequiredView(source, IdRes.numbering_container, "method 'onNumberingClicked'");
    numberingContainerView = view;
    // A tap on the numbering container calls onNumberingClicked, which forwards it to the
    // numbering switch through performClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNumberingClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PDFFragment target = this.target;
    // Clearing target first makes a repeated unbind call fail immediately instead of touching
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplitCount = null;
    target.mSplitCountValue = null;
    target.mPassword = null;
    target.mPasswordContainer = null;
    target.mSplitting = null;
    target.mSplittingDescription = null;
    target.mSearchable = null;
    target.mSearchableContainer = null;
    target.mNumbering = null;
    target.mNumberingDescription = null;

    // Removing the click listeners stops the container views from keeping the fragment reachable
    // through the anonymous listeners.
    splittingContainerView.setOnClickListener(null);
    splittingContainerView = null;
    numberingContainerView.setOnClickListener(null);
    numberingContainerView = null;
  }
}
