/*
 * Shows a balloon tooltip with the given text and colors, anchored to a view. The balloon is
 * capped at 70 percent of the screen width, and its arrow is centered on the anchor.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.view.View;

import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAlign;
import com.skydoves.balloon.BalloonAnimation;

public class TooltipHelper {
    public static void showTooltip(final Context context,
                                   final View targetView,
                                   CharSequence text,
                                   int backgroundColor,
                                   int textColor) {
        boolean aboveP = SmsShareUtils.isViewInTopHalf(targetView);
        Balloon balloon = new Balloon.Builder(context)
                .setMaxWidthRatio(0.7f)
                .setText(text)
                .setBackgroundColor(backgroundColor)
                .setTextColor(textColor)
                .setTextSize(18f)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(12)
                .setCornerRadius(8f)
                .setBalloonAnimation(BalloonAnimation.ELASTIC)
                .build();

        // When isViewInTopHalf reports true, the balloon is aligned below the anchor; otherwise it
        // is aligned above it.
        balloon.showAlign(aboveP ? BalloonAlign.BOTTOM : BalloonAlign.TOP, targetView);
    }

}
