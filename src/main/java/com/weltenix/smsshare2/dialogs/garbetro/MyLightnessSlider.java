package com.weltenix.smsshare2.dialogs.garbetro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.slider.AbsCustomSlider;
import com.weltenix.smsshare2.util.BitmapUtils;

/**
 * A slider for controlling the lightness of a color.
 */
public class MyLightnessSlider extends AbsCustomSlider {

    /**
     * The paint used to draw the bar's gradient.
     */
    private Paint barPaint = PaintBuilder.newPaint().build();

    /**
     * The paint used to clear the handle's circle area.
     */
    private Paint handleClearPaint;

    /**
     * The paint used to draw the handle circle's color.
     */
    private Paint handlePaint = PaintBuilder.newPaint().build();

    /**
     * The paint used to draw the handle circle's outline.
     */
    private Paint borderPaint;

    /**
     * The current color that the slider is based off of.
     */
    private int color;

    private MyColorPickerView colorPicker;

    public MyLightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        handleClearPaint = PaintBuilder.newPaint().color(0xFFFFFFFF).xPerMode(PorterDuff.Mode.CLEAR).build();
        borderPaint = PaintBuilder.newPaint().color(0xFFCCCCCC).antiAlias(true).build();
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>Draw the lightness bar as a strip with rounded ends whose brightness goes from black (left)
     * to the full brightness of the color set by {@link #setColor(int)} (right).
     */
    @Override
    protected void drawBar(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Save the hue and saturation of this color
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Step in pixels between strips, never below 2. A 1024-pixel bar gets 4-pixel strips
        // (about 257 rects), and a 600-pixel bar gets 2-pixel strips.
        int segments = Math.max(2, width / 256);
        float dpi = height;
        // Half the height makes each end of the bar a full semicircle.
        float radius = dpi / 2;

        // Black to the full brightness of the color set with setColor(int)
        canvas.save();
        // Clipping to the rounded path trims the square strips to the bar's pill shape.
        // save/restore keeps the clip from affecting later drawing.
        canvas.clipPath(BitmapUtils.createRoundedRectPath(0, 0, width, height, radius, radius, true, true, true, true));
        for (int i = 0; i <= width; i += segments) {
            // Brightness rises linearly with x, while hue and saturation stay those of the current
            // color.
            float lightness = (float) i / (width - 1);
            hsv[2] = lightness;
            barPaint.setColor(Color.HSVToColor(hsv));
            canvas.drawRect(i, 0, i + segments, dpi, barPaint);
        }
        canvas.restore();
    }

    @Override
    protected void drawHandle(Canvas canvas, float x, float y) {
        // Draw the handle's area and color fill
        handlePaint.setColor(Utils.colorAtLightness(color, value));
        // CLEAR mode erases the bar under the whole handle circle, leaving a transparent ring
        // around the smaller fill. For example, a handleRadius of 20 gives a 15-pixel fill and
        // outline.
        canvas.drawCircle(x, y, handleRadius, handleClearPaint);
        canvas.drawCircle(x, y, handleRadius * .75f, handlePaint);
        canvas.drawCircle(x, y, handleRadius * .75f, borderPaint);
    }

    @Override
    protected void onValueChanged(float value) {
        // Without a linked picker the slider moves but nothing else changes.
        if (colorPicker != null) {
            colorPicker.setLightness(value);
        }
    }

    /**
     * Set the color that the slider is based on and move the handle to that color's lightness.
     *
     * @param color to set.
     */
    public void setColor(int color) {
        this.color = color;
        // Moves the handle to the new color's lightness by assigning the field, so onValueChanged
        // is not called here.
        value = Utils.lightnessOfColor(this.color);
        // Rebuilds the bar only if it already exists; invalidate runs either way.
        if (bar != null) updateBar();
        invalidate();
    }

    public void setColorPicker(MyColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }
}
