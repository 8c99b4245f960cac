/*
 * Connects a DiagnoseActivity to its inflated views: the constructor looks up seven views by id
 * into the activity's fields and wires two clicks to its methods, and unbind reverses all of it.
 * The constructor must run on the UI thread before the activity touches those fields, and unbind
 * may run only once.
 */
package com.weltenix.smsshare2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.ids.IdRes;

public class DiagnoseActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the binding as cleared.
   */
  private DiagnoseActivity target;

  /**
   * Kept only so unbind can detach the listener from the send button.
   */
  private View viewSend;

  /**
   * Kept only so unbind can detach the listener from the show-details view.
   */
  private View viewShowDetails;

  @UiThread
  public DiagnoseActivity_ViewBinding(final DiagnoseActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.checkShowContent = Utils.findRequiredViewAsType(source, IdRes.checkShowContent, "field 'checkShowContent'", CheckBox.class);
    target.detailsView = Utils.findRequiredViewAsType(source, IdRes.details, "field 'detailsView'", TextView.class);
    target.commentsView = Utils.findRequiredViewAsType(source, IdRes.comments, "field 'commentsView'", MaterialEditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, IdRes.email, "field 'emailView'", MaterialEditText.class);
    target.nameView = Utils.findRequiredViewAsType(source, IdRes.name, "field 'nameView'", MaterialEditText.class);
    target.personalContainer = Utils.findRequiredView(source, IdRes.personalContainer, "field 'personalContainer'");
    target.descriptionView = Utils.findRequiredViewAsType(source, IdRes.description, "field 'descriptionView'", TextView.class);
    view = Utils.findRequiredView(source, IdRes.send, "method 'onSendClick'");
    viewSend = view;
    // The debouncing listener ignores further taps until the current one has been handled, so a
    // quick double tap triggers onSendClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.showDetails, "method 'onShowDetailsClicked'");
    viewShowDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowDetailsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiagnoseActivity target = this.target;
    // A second call fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkShowContent = null;
    target.detailsView = null;
    target.commentsView = null;
    target.emailView = null;
    target.nameView = null;
    target.personalContainer = null;
    target.descriptionView = null;

    // Removing the listeners drops their references to the activity, so it can be collected after
    // unbind.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewShowDetails.setOnClickListener(null);
    viewShowDetails = null;
  }
}
