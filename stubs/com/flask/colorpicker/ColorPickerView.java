/*
 * Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker, not served by any
 * registry): a square colour wheel drawn by a ColorWheelRenderer. Touching it picks the nearest
 * drawn circle; lightness and opacity are set from outside (sliders). Change listeners hear every
 * colour passed through, selection listeners the colour under the finger when it lifts.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.renderer.ColorWheelRenderOption;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final int DEFAULT_DENSITY = 10;

    private Bitmap colorWheel;
    private Canvas colorWheelCanvas;
    private int density = DEFAULT_DENSITY;
    private float lightness = 1;
    private float alpha = 1;
    /** A colour set before the wheel had a size; it is placed once the wheel is drawn. */
    private Integer pendingColor;
    private ColorCircle currentColorCircle;
    /**
     * This is always the plain circle wheel and WHEEL_TYPE is never read; the library picks its
     * renderer from the wheelType attribute.
     */
    private ColorWheelRenderer renderer = new SimpleColorWheelRenderer();

    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();

    private final Paint selectorStroke = PaintBuilder.newPaint().color(Color.WHITE).build();
    private final Paint selectorFill = PaintBuilder.newPaint().build();
    private final Paint alphaPatternPaint = PaintBuilder.newPaint().build();

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs only reaches View here, while the library also reads its density, wheel type and
        // slider attributes from it.
        super(context, attrs, defStyleAttr);
        float d = context.getResources().getDisplayMetrics().density;
        selectorStroke.setStyle(Paint.Style.STROKE);
        selectorStroke.setStrokeWidth(2 * d);
        alphaPatternPaint.setShader(PaintBuilder.createAlphaPatternShader((int) (10 * d)));
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
        updateWheel();
    }

    /** Number of rings; at least 2. */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        updateWheel();
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    /**
     * The picked hue and saturation at the current lightness and opacity. Before anything is
     * picked this is the colour last given to setColor, or white.
     */
    public int getSelectedColor() {
        int base;
        if (currentColorCircle != null) {
            base = Utils.colorAtLightness(currentColorCircle.getColor(), lightness);
        } else if (pendingColor != null) {
            base = pendingColor;
        } else {
            base = Utils.colorAtLightness(Color.WHITE, lightness);
        }
        return Color.argb(Math.round(alpha * 255), Color.red(base), Color.green(base), Color.blue(base));
    }

    /**
     * Selects the circle nearest to the colour's hue and saturation, and takes its lightness and
     * opacity. With callback the change listeners hear the new colour.
     */
    public void setColor(int color, boolean callback) {
        alpha = Color.alpha(color) / 255f;
        lightness = Utils.lightnessOfColor(color);
        pendingColor = color;
        updateWheel();
        if (colorWheel != null) {
            currentColorCircle = findNearestByColor(color);
            pendingColor = null;
        }
        invalidate();
        if (callback) notifyChanged();
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        if (pendingColor != null) pendingColor = Utils.colorAtLightness(pendingColor, lightness);
        updateWheel();
        notifyChanged();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        updateWheel();
        notifyChanged();
    }

    private void notifyChanged() {
        int color = getSelectedColor();
        for (OnColorChangedListener l : colorChangedListeners) {
            l.onColorChanged(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) size = h;
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = w;
        else size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        colorWheel = null;
        updateWheel();
        if (pendingColor != null && colorWheel != null) {
            currentColorCircle = findNearestByColor(pendingColor);
            pendingColor = null;
        }
    }

    /** Draws the wheel again into its bitmap (after a size, lightness or opacity change). */
    private void updateWheel() {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0 || renderer == null) return;
        float[] selectedHsv = currentColorCircle == null ? null : currentColorCircle.getHsv().clone();
        if (colorWheel == null || colorWheel.getWidth() != size) {
            colorWheel = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            colorWheelCanvas = new Canvas(colorWheel);
        }
        colorWheel.eraseColor(Color.TRANSPARENT);

        float half = size / 2f;
        ColorWheelRenderOption option = renderer.getRenderOption();
        option.density = density;
        option.cSize = half / density / 2f;
        option.strokeWidth = Math.max(1f, option.cSize / 8f);
        option.maxRadius = half - option.strokeWidth - option.cSize * 2;
        option.alpha = alpha;
        option.lightness = lightness;
        option.targetCanvas = colorWheelCanvas;
        renderer.initWith(option);
        renderer.draw();

        if (selectedHsv != null) {
            currentColorCircle = findNearestByHsv(selectedHsv);
        }
        invalidate();
    }

    private ColorCircle findNearestByPosition(float x, float y) {
        ColorCircle near = null;
        double minDist = Double.MAX_VALUE;
        for (ColorCircle c : renderer.getColorCircleList()) {
            double d = c.sqDist(x, y);
            if (d < minDist) {
                minDist = d;
                near = c;
            }
        }
        return near;
    }

    private ColorCircle findNearestByColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return findNearestByHsv(hsv);
    }

    /** Nearest circle by hue and saturation, compared as points on the unit disc. */
    private ColorCircle findNearestByHsv(float[] hsv) {
        double tx = hsv[1] * Math.cos(Math.toRadians(hsv[0]));
        double ty = hsv[1] * Math.sin(Math.toRadians(hsv[0]));
        ColorCircle near = null;
        double minDist = Double.MAX_VALUE;
        for (ColorCircle c : renderer.getColorCircleList()) {
            float[] h = c.getHsv();
            double dx = h[1] * Math.cos(Math.toRadians(h[0])) - tx;
            double dy = h[1] * Math.sin(Math.toRadians(h[0])) - ty;
            double d = dx * dx + dy * dy;
            if (d < minDist) {
                minDist = d;
                near = c;
            }
        }
        return near;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || colorWheel == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int before = getSelectedColor();
                ColorCircle near = findNearestByPosition(event.getX(), event.getY());
                if (near != null) {
                    currentColorCircle = near;
                    pendingColor = null;
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (getSelectedColor() != before) notifyChanged();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int color = getSelectedColor();
                for (OnColorSelectedListener l : colorSelectedListeners) {
                    l.onColorSelected(color);
                }
                invalidate();
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colorWheel == null) return;
        canvas.drawBitmap(colorWheel, 0, 0, null);
        if (currentColorCircle != null) {
            float r = renderer.getRenderOption().cSize * 1.5f;
            selectorFill.setColor(getSelectedColor());
            canvas.drawCircle(currentColorCircle.getX(), currentColorCircle.getY(), r, alphaPatternPaint);
            canvas.drawCircle(currentColorCircle.getX(), currentColorCircle.getY(), r, selectorFill);
            canvas.drawCircle(currentColorCircle.getX(), currentColorCircle.getY(), r, selectorStroke);
        }
    }
}
