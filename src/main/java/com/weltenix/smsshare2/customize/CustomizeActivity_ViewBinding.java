/*
 * Connects fourteen CustomizeActivity fields to views found by id in a source view, and clears
 * them again in unbind. Each lookup throws if the id is missing or the view is not of the expected
 * class. There are no click handlers here, so unbind only nulls fields, and a second call throws.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.widgets.DateHeaderView;
import com.weltenix.smsshare2.widgets.MessageView;

public class CustomizeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which treats null as already unbound.
   */
  private CustomizeActivity target;

  @UiThread
  public CustomizeActivity_ViewBinding(CustomizeActivity target, View source) {
    this.target = target;

    // Two MessageView and DateHeaderView groups are bound, one with and one without the 2 suffix,
    // each needing its own id in the layout.
    target.mMessageMe = Utils.findRequiredViewAsType(source, R.id.message_me, "field 'mMessageMe'", MessageView.class);
    target.mMessageOther = Utils.findRequiredViewAsType(source, R.id.message_other, "field 'mMessageOther'", MessageView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", DateHeaderView.class);
    target.mMessageMe2 = Utils.findRequiredViewAsType(source, R.id.message_me_2, "field 'mMessageMe2'", MessageView.class);
    target.mMessageOther2 = Utils.findRequiredViewAsType(source, R.id.message_other_2, "field 'mMessageOther2'", MessageView.class);
    target.mDate2 = Utils.findRequiredViewAsType(source, R.id.date_2, "field 'mDate2'", DateHeaderView.class);
    // The container fields are checked to be ViewGroups, so binding fails if the layout puts a
    // plain View at any of these ids.
    target.mOptionsContainer = Utils.findRequiredViewAsType(source, R.id.options_container, "field 'mOptionsContainer'", ViewGroup.class);
    target.mPagePreviewContainer = Utils.findRequiredViewAsType(source, R.id.page_preview_container, "field 'mPagePreviewContainer'", ViewGroup.class);
    target.mPageContent = Utils.findRequiredViewAsType(source, R.id.page_content, "field 'mPageContent'", ViewGroup.class);
    target.mPage = Utils.findRequiredViewAsType(source, R.id.page, "field 'mPage'", ViewGroup.class);
    target.mPreviewContainer = Utils.findRequiredViewAsType(source, R.id.preview_container, "field 'mPreviewContainer'", ViewGroup.class);
    target.mPreviewContent = Utils.findRequiredViewAsType(source, R.id.preview_content, "field 'mPreviewContent'", ViewGroup.class);
    target.mMainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mMainView'", ViewGroup.class);
    target.mPreviewTitle = Utils.findRequiredViewAsType(source, R.id.preview_title, "field 'mPreviewTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeActivity target = this.target;
    // Guards against a repeated unbind, which would otherwise silently clear the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the activity drop its references to these views.
    target.mMessageMe = null;
    target.mMessageOther = null;
    target.mDate = null;
    target.mMessageMe2 = null;
    target.mMessageOther2 = null;
    target.mDate2 = null;
    target.mOptionsContainer = null;
    target.mPagePreviewContainer = null;
    target.mPageContent = null;
    target.mPage = null;
    target.mPreviewContainer = null;
    target.mPreviewContent = null;
    target.mMainView = null;
    target.mPreviewTitle = null;
  }
}
