/*
 * Final stage of the result animation, run when the backdrop has finished growing: it reveals the
 * dialog background at full opacity and hides the backdrop. It then resets the Lottie view's
 * opacity and margin and plays the chosen result file once, with the view narrowed to 36 percent
 * of the width.
 */
package com.weltenix.smsshare2.restore.dialogs;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

class PanelAnimatorListener extends RestoreDialogActivity.AnimatorListenerAdapter2 {
   final FadeOutEndListener fadeOut;

   PanelAnimatorListener(FadeOutEndListener animatorListener) {
      animatorListener.activity.super();
      this.fadeOut = animatorListener;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      fadeOut.activity.dialogBack.setVisibility(View.VISIBLE);
      fadeOut.activity.dialogBack.setAlpha(1);
      animation.removeListener(this);
      fadeOut.activity.animBack.setVisibility(View.INVISIBLE);
      fadeOut.activity.animView.setAlpha(1);
      ((ViewGroup.MarginLayoutParams) fadeOut.activity.animView.getLayoutParams()).topMargin = 0;
      fadeOut.activity.animView.setAnimation(fadeOut.animFile);
      // The extreme int bounds clear any frame range left from earlier playback, so the whole file
      // plays.
      fadeOut.activity.animView.setMinFrame(Integer.MIN_VALUE);
      fadeOut.activity.animView.setMaxFrame(Integer.MAX_VALUE);
      // Listeners from earlier playback are dropped so none of them fire on the result animation.
      fadeOut.activity.animView.removeAllAnimatorListeners();
      fadeOut.activity.animView.setRepeatCount(0);
      fadeOut.activity.animView.playAnimation();
      ((ConstraintLayout.LayoutParams) fadeOut.activity.animView.getLayoutParams()).matchConstraintPercentWidth = 0.36f;
   }
}
