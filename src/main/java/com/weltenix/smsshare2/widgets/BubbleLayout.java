/*
 * A FrameLayout that paints a rounded rectangle covering its full size behind its children. The
 * fill colour can be read or replaced through getBubbleColor and setBubbleColor.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.weltenix.smsshare2.util.SmsShareUtils;

public class BubbleLayout extends FrameLayout {
    private float cornerRadius;
    RectF bounds = new RectF();
    private Paint fillPaint;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        initView();
    }

    private void initView() {
        fillPaint.setColor(Color.parseColor("#e8f9fde3"));
        // The 10 dp corner radius is converted to pixels by SmsShareUtils.dpToPx.
        cornerRadius = SmsShareUtils.dpToPx(10.0f, getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is drawn before super.dispatchDraw so the children appear on top. The
        // RectF is reused to avoid allocating on every frame.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        super.dispatchDraw(canvas);
    }

    public int getBubbleColor() {
        return fillPaint.getColor();
    }

    public void setBubbleColor(int color) {
        // There is no invalidate call here, so the new colour shows on the next redraw.
        fillPaint.setColor(color);
    }
}
