/*
 * Second stage of the result animation: when the progress panel's fade-out ends, it shows the
 * animation backdrop and grows it over 500 ms to the dialog background's height with a top margin
 * of 0. It then passes the stored animation file on to PanelAnimatorListener.
 */
package com.weltenix.smsshare2.restore.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;

class FadeOutEndListener extends RestoreDialogActivity.AnimatorListenerAdapter2 {
   final RestoreDialogActivity activity;
   final String animFile;

   FadeOutEndListener(RestoreDialogActivity activity, String animFile) {
      // The base adapter is an inner class of the activity, so it needs this explicit enclosing
      // instance.
      activity.super();
      this.activity = activity;
      this.animFile = animFile;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      activity.animBack.setVisibility(View.VISIBLE);
      ObjectAnimator animator = ViewPropertyObjectAnimator
        .animate(activity.animBack)
        .withLayer()
        .height(activity.dialogBack.getHeight())
        .topMargin(0)
        .get();
      animator.setDuration(500);
      animator.addListener(new PanelAnimatorListener(this));
      animator.start();
   }
}
