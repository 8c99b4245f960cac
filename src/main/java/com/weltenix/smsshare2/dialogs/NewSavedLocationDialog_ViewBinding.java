/*
 * Binds the two optional views of NewSavedLocationDialog after the base dialog's own bindings, and
 * clears them on unbind.
 */
package com.weltenix.smsshare2.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog_ViewBinding;

import app.ids.IdRes;

public class NewSavedLocationDialog_ViewBinding extends RoundCornersDialog_ViewBinding {
  private NewSavedLocationDialog target;

  @UiThread
  public NewSavedLocationDialog_ViewBinding(NewSavedLocationDialog target, View source) {
    super(target, source);

    this.target = target;

    // Optional lookups leave a field null when the layout lacks that id, instead of throwing.
    target.mDirectory = Utils.findOptionalViewAsType(source, IdRes.directory, "field 'mDirectory'", EditText.class);
    target.mSummery = Utils.findOptionalViewAsType(source, IdRes.summery, "field 'mSummery'", TextView.class);
  }

  @Override
  public void unbind() {
    NewSavedLocationDialog target = this.target;
    // A second unbind throws, since target is cleared on the first. super.unbind runs last, after
    // this class's fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDirectory = null;
    target.mSummery = null;

    super.unbind();
  }
}
