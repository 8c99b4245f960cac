/*
 * Frame layout that forces a width-to-height ratio while measuring. An exact height fixes the
 * width; otherwise the width fixes the height. A ratio of zero or below leaves measuring
 * untouched, and setRatio triggers a new layout only when the value changes.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

    private float ratio = 1f;

    public float getRatio() {
        return ratio;
    }

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (ratio != 0 && ratio > 0) {
            // Example: ratio 2 with an exact height of 100 gives an exact width of max(200,
            // minimum width). Otherwise a width of 300 with ratio 2 gives an exact height of
            // max(150, minimum height).
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(Math.round(ratio*height), getMinimumWidth())
                        , MeasureSpec.EXACTLY);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(Math.round(width/ratio), getMinimumHeight())
                        , MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
            invalidate();
        }
    }

}
