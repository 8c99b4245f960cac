/*
 * Lets one object listen to both an Animator and a view Animation and react only when either of
 * them ends. Both typed end callbacks funnel into onAnimationEnd(Object), which by default calls
 * onEnd(Object), so a subclass can override either level. Every start, repeat and cancel callback
 * is left empty.
 */
package com.weltenix.smsshare2.util;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * One listener for both animation systems (Animator and view Animation) that only reports the
 * end. Override onAnimationEnd(Object) or onEnd(Object); the argument is the Animator or
 * Animation that ended.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener, Animation.AnimationListener {

    public void onAnimationEnd(Object tag) {
        onEnd(tag);
    }

    public void onEnd(Object tag) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The cast to Object is needed: without it the call would resolve to this same typed
        // overload and recurse.
        onAnimationEnd((Object) animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onAnimationEnd((Object) animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
