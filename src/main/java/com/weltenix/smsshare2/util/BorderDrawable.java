/*
 * A Drawable that can fill its canvas with a background color and then paints up to four solid
 * border strips, each side with its own width, all in one shared border color. Every setter stores
 * its values and calls invalidateSelf so the host redraws. draw reads the current bounds on each
 * pass, so the strips follow size changes.
 */
package com.weltenix.smsshare2.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BorderDrawable extends Drawable {

    private int leftWidth = 0;
    private int topWidth = 0;
    private int rightWidth = 0;
    private int bottomWidth = 0;

    private int borderColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;

    /**
     * Shared by all four strips; its color is changed only through setBorderColor.
     */
    private Paint paint;

    public BorderDrawable() {
        paint = new Paint();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        paint.setColor(color);
        invalidateSelf();
    }

    public void setBorderWidths(int left, int top, int right, int bottom) {
        leftWidth = left;
        topWidth = top;
        rightWidth = right;
        bottomWidth = bottom;
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Transparent means no fill, so whatever lies beneath shows through.
        if(backgroundColor != Color.TRANSPARENT) {
            canvas.drawColor(backgroundColor);
        }

        Rect bounds = getBounds();
        // A width of zero or less skips that side, and strips overlap at the corners. For example,
        // with left 4 and top 2 on bounds of 100 by 50, the left strip covers x 0–4 over the full
        // height and the top strip covers y 0–2 over the full width.
        if(leftWidth > 0) {
            canvas.drawRect(0, 0, leftWidth, bounds.bottom, paint);
        }
        if(topWidth > 0) {
            canvas.drawRect(0, 0, bounds.right, topWidth, paint);
        }
        if(rightWidth > 0) {
            canvas.drawRect(bounds.right - rightWidth, 0, bounds.right, bounds.bottom, paint);
        }
        if(bottomWidth > 0) {
            canvas.drawRect(0, bounds.bottom - bottomWidth, bounds.right, bounds.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // No-op
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // No-op
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
