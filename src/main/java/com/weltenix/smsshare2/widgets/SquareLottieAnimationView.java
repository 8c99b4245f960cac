/*
 * Lottie animation view that is always measured square, its height taken from the width spec. In
 * the layout editor, it shows the last frame.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class SquareLottieAnimationView extends LottieAnimationView {
    public SquareLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditPreview();
    }

    private void setupEditPreview() {
        if (isInEditMode()) {
            setProgress(1f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice makes the height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
