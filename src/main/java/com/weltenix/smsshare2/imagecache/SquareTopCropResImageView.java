/*
 * An image view that is always as tall as it is wide.
 */
package com.weltenix.smsshare2.imagecache;

import android.content.Context;
import android.util.AttributeSet;

public class SquareTopCropResImageView extends RecyclingImageView {
    public SquareTopCropResImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the normal measure pass and is reused as height, so a 120-pixel width
        // yields 120 by 120.
        int w = getMeasuredWidth();
        setMeasuredDimension(w, w);
    }

    private void initialize() {
    }


}
