/*
 * Connects a MyDetailsFragment to its inflated layout. The constructor looks up each view by id,
 * assigns it to the fragment's field, and sends taps on four views to the fragment's click methods
 * through debouncing listeners. unbind undoes all of this once: it clears the fragment's view
 * fields and removes the click listeners. Calling it a second time throws IllegalStateException.
 */
package com.weltenix.smsshare2.customize;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ids.IdRes;

public class MyDetailsFragment_ViewBinding implements Unbinder {
  /**
   * A null target means the bindings have already been cleared, which is the state unbind checks
   * for.
   */
  private MyDetailsFragment target;

  private View phoneContainerView;

  private View clearPhotoView;

  private View myNameView;

  private View myPhoneView;

  @UiThread
  public MyDetailsFragment_ViewBinding(final MyDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed, so a layout that lacks one of these ids, or has the wrong
    // view type, fails here at bind time.
    target.mMyName = Utils.findRequiredViewAsType(source, IdRes.my_name, "field 'mMyName'", EditText.class);
    target.mMyPhone = Utils.findRequiredViewAsType(source, IdRes.my_phone, "field 'mMyPhone'", EditText.class);
    // This view is both the fragment's mPhoneContainer field and the tap target that opens the
    // photo chooser through onPhotoClick.
    view = Utils.findRequiredView(source, IdRes.phone_container, "field 'mPhoneContainer' and method 'onPhotoClick'");
    target.mPhoneContainer = view;
    phoneContainerView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not open the chooser
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhotoClick();
      }
    });
    target.mMyPhoto = Utils.findRequiredViewAsType(source, IdRes.my_photo, "field 'mMyPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, IdRes.clear_photo, "field 'mClearPhoto' and method 'onClearPhotoClicked'");
    target.mClearPhoto = view;
    clearPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearPhotoClicked();
      }
    });
    // The name and phone containers have no field in the fragment. They are kept here only so
    // unbind can remove their listeners.
    view = Utils.findRequiredView(source, IdRes.my_name_container, "method 'myNameClick'");
    myNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myNameClick();
      }
    });
    view = Utils.findRequiredView(source, IdRes.my_phone_container, "method 'myPhoneClick'");
    myPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myPhoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDetailsFragment target = this.target;
    // Clearing target before anything else makes a second unbind call fail fast instead of
    // touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMyName = null;
    target.mMyPhone = null;
    target.mPhoneContainer = null;
    target.mMyPhoto = null;
    target.mClearPhoto = null;

    // Removing the click listeners breaks the views' references to the fragment through the
    // anonymous listeners.
    phoneContainerView.setOnClickListener(null);
    phoneContainerView = null;
    clearPhotoView.setOnClickListener(null);
    clearPhotoView = null;
    myNameView.setOnClickListener(null);
    myNameView = null;
    myPhoneView.setOnClickListener(null);
    myPhoneView = null;
  }
}
