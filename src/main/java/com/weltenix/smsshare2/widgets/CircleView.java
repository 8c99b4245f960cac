/*
 * Draws a round swatch inset by one stroke width and fills it either with a solid colour or with a
 * bitmap shader. A grey outline one density pixel wide goes on top. Setting a colour clears any
 * image. Setting an image rebuilds the shader, and onSizeChanged rebuilds it again, because the
 * shader's scale and offset depend on the view size.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A round colour swatch. It is filled with a colour, or with a bitmap scaled to cover the circle
 * (the background pattern), and has a thin grey outline so white stays visible.
 */
public class CircleView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor = Color.WHITE;
    private Bitmap fillImage;

    public CircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        // One dp of stroke: density is pixels per dp, so a screen with density 3 gets a 3 px
        // outline.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        fillPaint.setColor(fillColor);
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Drops any image set before, so the swatch shows the colour alone.
     */
    public void setFillColor(int color) {
        fillColor = color;
        fillImage = null;
        fillPaint.setShader(null);
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * A null bitmap falls back to the current fill colour.
     */
    public void setFillImage(Bitmap bitmap) {
        fillImage = bitmap;
        updateShader();
        invalidate();
    }

    private void updateShader() {
        // Before the first layout the size is 0, so the colour stands in until onSizeChanged calls
        // this again with real dimensions.
        if (fillImage == null || getWidth() == 0 || getHeight() == 0) {
            fillPaint.setShader(null);
            fillPaint.setColor(fillColor);
            return;
        }
        BitmapShader shader = new BitmapShader(fillImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scaled so the shorter side of the bitmap covers the view, and centred.
        float scale = Math.max(getWidth() / (float) fillImage.getWidth(), getHeight() / (float) fillImage.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Example: a 200x100 bitmap in a 100x100 view gives scale max(0.5, 1.0) = 1, an x offset
        // of (100 - 200) / 2 = -50 and a y offset of 0, so the middle 100 px show.
        matrix.postTranslate((getWidth() - fillImage.getWidth() * scale) / 2f,
                (getHeight() - fillImage.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        fillPaint.setShader(shader);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = borderPaint.getStrokeWidth();
        // The radius is pulled in by a full stroke width so the outline, centred on the circle's
        // edge, stays inside the view; for example, 48 px wide with a 3 px stroke gives a radius
        // of 21.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
