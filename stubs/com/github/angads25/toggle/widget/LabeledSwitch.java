/*
 * Stand-in for com.github.angads25.toggle.widget.LabeledSwitch (angads25 toggle, not served by any
 * registry): a pill-shaped switch labelled ON/OFF, drawn on a Canvas. A tap flips it and tells the
 * OnToggledListener.
 */
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {
    private static final int ON_COLOR = 0xFF0288D1;
    private static final int OFF_COLOR = 0xFFB0BEC5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private final String labelOn = "ON";
    private final String labelOff = "OFF";

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only reaches View. The state always starts off, the labels are fixed at ON and OFF,
     * and the colours are constant. The library reads attributes such as on, textOn and colorOn
     * from attrs instead.
     */
    public LabeledSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setFocusable(true);
        // A tap flips the state at once and redraws. The library animates the knob sliding across
        // instead.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOn(!isOn);
                if (onToggledListener != null) {
                    onToggledListener.onSwitched(LabeledSwitch.this, isOn);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(isOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, r, r, paint);

        float knobX = isOn ? w - r : r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, r, r - 3 * density, paint);

        float labelX = isOn ? (w - h) / 2f : h + (w - h) / 2f;
        float labelY = r - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(isOn ? labelOn : labelOff, labelX, labelY, paint);
    }
}
