/*
 * Draws a round avatar: a filled circle in a color picked from a resource list by the seed string,
 * with an icon drawn over it and clipped to the same circle. The color is fixed once in the
 * constructor. onBoundsChange must run before draw, because it sets the radius, size, icon bounds
 * and clip path that draw reads.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

public class AvatarDrawable extends Drawable {

    private final Paint paint;
    private final String seed;
    private final Drawable icon;
    private final int[] colors;
    private final int color;

    private Path circlePath;
    private float radius;
    private float width;
    private float height;


    public AvatarDrawable(Context context, String seed, int iconResId) {
        String[] colorStrings = context.getResources().getStringArray(R.array.avatar_colors);
        colors = new int[colorStrings.length];
        int i = 0;
        for (String colorString : colorStrings) {
            colors[i++] = Color.parseColor(colorString);
        }

        circlePath = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        this.seed = seed;
        // pickColor reads both colors and seed, so both must be assigned before this call.
        this.color = pickColor();
        this.icon = ResourcesCompat.getDrawable(context.getResources(), iconResId, null);

        paint.setColor(color);
    }

    private int pickColor() {
        // The hash becomes an index: with 5 colors, a seed hashing to -7 gives abs 7, and 7 % 5 =
        // 2. A null seed always takes index 0.
        return colors[Math.abs(seed == null ? 0 : seed.hashCode()) % colors.length];
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        // Saving and restoring around the clip keeps the circular clip from affecting anything the
        // canvas draws after this drawable.
        int saveCount = canvas.save();
        canvas.clipPath(circlePath);
        icon.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Half the shorter side keeps the circle inside the bounds; a 100 by 60 bound gives radius
        // 30.
        radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setTextSize(1.2f * radius);

        width = bounds.width();
        height = bounds.height();

        icon.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);

        circlePath.reset();
        circlePath.addCircle(width / 2, height / 2, Math.min(width / 2, height / 2), Path.Direction.CCW);

        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the circle paint, not the icon.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
