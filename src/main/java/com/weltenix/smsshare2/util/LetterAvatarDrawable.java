/*
 * Draws a round avatar: a circle filled with a colour chosen from a resource string array, with
 * one letter taken from a name drawn in white bold text at its centre. The constructor parses the
 * colours and fixes the letter and the colour once. onBoundsChange then derives the radius, text
 * size and text baseline from the bounds. draw only reads these cached values, so bounds must be
 * set before it gives a useful picture.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.ArrayRes2;

public class LetterAvatarDrawable extends Drawable {
    private final String name;
    private final Paint paint;
    private final int color;
    private final char letter;
    private final int[] colors;
    private float width, height, centerX, baselineY, radius;

    public LetterAvatarDrawable(Context context, String name) {
        String[] colorArray = context.getResources().getStringArray(ArrayRes2.avatar_colors);
        colors = new int[colorArray.length];
        // Color.parseColor throws IllegalArgumentException on an entry it cannot parse, which
        // makes construction fail.
        for (int i = 0; i < colorArray.length; i++) colors[i] = Color.parseColor(colorArray[i]);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        letter = extractFirstLetter(name);
        this.name = name;
        // Must run after this.name is assigned, because pickColor reads the field rather than the
        // constructor argument.
        color = pickColor();
    }

    /**
     * Returns the first character for which Character.isLetter is true, in its original case, so
     * "42 anna" gives 'a'. Null, empty or letter-free names give a space, which draws as an empty
     * circle.
     */
    private char extractFirstLetter(String name) {
        if (TextUtils.isEmpty(name)) return ' ';

        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetter(name.charAt(i))) return name.charAt(i);
        }

        return ' ';
    }

    private int pickColor() {
        // The same name always maps to the same colour; null uses index 0. For example, hashCode 7
        // with 5 colours picks index 2.
        return colors[Math.abs(name == null ? 0 : name.hashCode()) % colors.length];
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("" + letter, centerX, baselineY, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Half the shorter side, so the circle fits inside non-square bounds; the text size is 1.2
        // times that radius.
        radius = Math.min(bounds.width(), bounds.height()) / 2.0f;
        paint.setTextSize(radius * 1.2f);
        width = bounds.width();
        height = bounds.height();
        centerX = width / 2;
        // The text size must be set before this line because ascent and descent depend on it.
        // Ascent is negative, so with ascent -30 and descent 8 the baseline is height/2 + 11,
        // which centres the glyphs vertically.
        baselineY = height / 2 - (paint.descent() + paint.ascent()) / 2;
        super.onBoundsChange(bounds);
    }

    @Override
    public int getOpacity() {
        // The area outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // The circle and the letter share one paint, so the filter affects both.
        paint.setColorFilter(colorFilter);
    }
}
