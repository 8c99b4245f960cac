/*
 * Stand-in for com.flask.colorpicker.slider.AbsCustomSlider (QuadFlask colorpicker, not served by
 * any registry): a horizontal slider whose bar and handle a subclass draws. The view draws into
 * its own bitmap (so a handle may clear pixels of the bar), keeps the handle position in value
 * (0..1) and reports drags through onValueChanged.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class AbsCustomSlider extends View {
    /** The whole slider, redrawn on every frame. */
    protected Bitmap bitmap;
    protected Canvas bitmapCanvas;
    /** The bar alone, drawn by drawBar when the size or the subclass's input changes. */
    protected Bitmap bar;
    protected Canvas barCanvas;

    /** Handle position, 0 at the left end of the bar and 1 at the right end. */
    protected float value = 1;
    protected int handleRadius;
    protected int barHeight;
    protected int barOffsetX;

    public AbsCustomSlider(Context context) {
        this(context, null);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = (int) (10 * density);
        barHeight = (int) (6 * density);
        barOffsetX = handleRadius;
    }

    /** Draws the bar on a canvas exactly the bar's size. */
    protected abstract void drawBar(Canvas barCanvas);

    /** Draws the handle centred at (x, y) on the slider's canvas. */
    protected abstract void drawHandle(Canvas canvas, float x, float y);

    /** Called when the user moves the handle. */
    protected abstract void onValueChanged(float value);

    /** Redraws the bar from the subclass's current input. */
    protected void updateBar() {
        if (bar == null) return;
        bar.eraseColor(Color.TRANSPARENT);
        drawBar(barCanvas);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = handleRadius * 2 + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(resolveSize(Math.max(width, handleRadius * 4), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        int barWidth = Math.max(1, w - barOffsetX * 2);
        bar = Bitmap.createBitmap(barWidth, Math.max(1, barHeight), Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(bar);
        updateBar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float top = (getHeight() - bar.getHeight()) / 2f;
        bitmapCanvas.drawBitmap(bar, barOffsetX, top, null);
        float x = barOffsetX + value * bar.getWidth();
        drawHandle(bitmapCanvas, x, getHeight() / 2f);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bar == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                value = Math.max(0f, Math.min(1f, (event.getX() - barOffsetX) / bar.getWidth()));
                getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
                onValueChanged(value);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
