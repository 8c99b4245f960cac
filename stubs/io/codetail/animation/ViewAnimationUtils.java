/*
 * Stand-in for io.codetail.animation.ViewAnimationUtils (ozodrukh CircularReveal, not served by any
 * registry): the circular reveal, handed on to android.view.ViewAnimationUtils (API 21+), which
 * has the same signature.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * Needs API 21, since it calls the platform method; the library also draws the reveal itself
     * on older versions.
     */
    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
