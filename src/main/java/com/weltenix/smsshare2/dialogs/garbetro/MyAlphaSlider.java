/*
 * Draws an opacity slider for the color picker: a checker pattern under a left-to-right gradient
 * from transparent to the opaque color, plus a round handle filled with the color at the current
 * opacity. setColor, called by the picker, moves the handle to a color's alpha. onValueChanged
 * pushes the user's moves back to the linked picker.
 */
package com.weltenix.smsshare2.dialogs.garbetro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.slider.AbsCustomSlider;

/**
 * A slider for controlling the opacity of a color: the bar runs from transparent (left) to the
 * opaque color set by {@link #setColor(int)} (right), over a checker pattern.
 */
public class MyAlphaSlider extends AbsCustomSlider {

    private final Paint patternPaint = PaintBuilder.newPaint().build();
    private final Paint barPaint = PaintBuilder.newPaint().build();
    /**
     * CLEAR mode erases whatever is under the handle's full radius, so the handle is drawn on a
     * clean hole rather than over the bar.
     */
    private final Paint handleClearPaint = PaintBuilder.newPaint().color(0xFFFFFFFF).xPerMode(PorterDuff.Mode.CLEAR).build();
    private final Paint handlePaint = PaintBuilder.newPaint().build();
    private final Paint borderPaint = PaintBuilder.newPaint().color(0xFFCCCCCC).antiAlias(true).build();

    private int color = Color.WHITE;

    private MyColorPickerView colorPicker;

    public MyAlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        patternPaint.setShader(PaintBuilder.createAlphaPatternShader((int) (5 * density)));
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawBar(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawRect(0, 0, width, height, patternPaint);
        // The gradient runs between the same RGB at alpha 0 and at alpha 255, whatever alpha color
        // holds. Example: 0x80FF0000 becomes 0xFFFF0000, and the bar runs from 0x00FF0000 to
        // 0xFFFF0000.
        int opaque = color | 0xFF000000;
        barPaint.setShader(new LinearGradient(0, 0, width, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, barPaint);
    }

    @Override
    protected void drawHandle(Canvas canvas, float x, float y) {
        // The handle shows the color at the slider's value rather than the color's own alpha;
        // value 0.5 gives alpha round(127.5) = 128.
        handlePaint.setColor(Color.argb(Math.round(value * 255), Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(x, y, handleRadius, handleClearPaint);
        canvas.drawCircle(x, y, handleRadius * .75f, patternPaint);
        canvas.drawCircle(x, y, handleRadius * .75f, handlePaint);
        canvas.drawCircle(x, y, handleRadius * .75f, borderPaint);
    }

    @Override
    protected void onValueChanged(float value) {
        // Without a linked picker the slider moves but nothing else changes.
        if (colorPicker != null) {
            colorPicker.setAlphaValue(value);
        }
    }

    /**
     * Set the color the bar is drawn in and move the handle to that color's opacity.
     */
    public void setColor(int color) {
        this.color = color;
        // The handle position comes from the color's alpha: alpha 128 gives about 0.502. value is
        // assigned directly and no listener is called here. updateBar runs only once bar exists.
        value = Color.alpha(color) / 255f;
        if (bar != null) updateBar();
        invalidate();
    }

    public void setColorPicker(MyColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }
}
