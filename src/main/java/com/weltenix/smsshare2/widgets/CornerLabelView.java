/*
 * Draws a corner ribbon: a filled band turned 45 degrees that carries one or two centred text
 * labels. The constructor calls readAttributes, which loads sizes, texts, colours and a bit-flag
 * value from XML and prepares the paints. onMeasure adds those sizes into cornerSize and makes the
 * view a square with side cornerSize·√2. onDraw moves the origin to the square's centre, rotates,
 * fills the shape from createPath and draws the labels relative to that origin. onDraw depends on
 * cornerSize, which is only set in onMeasure, so a measure pass must come first.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.ids.StyleableAttrs;

public class CornerLabelView extends View {

    /**
     * Converts between the band's half-length cornerSize and the side of the square that holds it.
     */
    private static final float SQRT_2 = (float) Math.sqrt(2);
    private final CornerText firstLabel = new CornerText();
    private final CornerText secondLabel = new CornerText();
    /**
     * These are pixel dimensions. Together with both text sizes they add up to cornerSize in
     * onMeasure.
     */
    private float basePadding = 0f,
        labelOffset = 0f,
        labelSpacing = 0f;
    private Paint paint;
    /**
     * readAttributes overwrites these defaults. A flags value of 0 gives rotateLeft and inverted
     * true, and drawInner and doubleLabel false.
     */
    private boolean rotateLeft = true,
        inverted = true,
        drawInner = true,
        doubleLabel = true;
    private int cornerSize;

    public CornerLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CornerLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Builds the filled shape in the rotated frame, starting with a top edge from -cornerSize to
     * cornerSize along y=0. With drawInner alone it closes as a triangle to (0, ±cornerSize).
     * Otherwise it closes as a band of depth pos whose bottom edge is also shifted sideways by
     * pos. ratio flips the shape to the other side of the edge when inverted.
     */
    private Path createPath() {
        Path path = new Path();
        path.moveTo(-cornerSize, 0);
        path.lineTo(cornerSize, 0);

        final int ratio = this.inverted ? -1 : 1;
        if (this.drawInner && !this.doubleLabel) {
            path.lineTo(0, cornerSize * ratio);
        } else {
            // Example at density 1 with default sizes and doubleLabel: pos = 0 + 3 + 3 + 12 + 8 =
            // 26. With ratio -1 and cornerSize 33, the lower corners land at (7, -26) and (-59,
            // -26).
            float pos = this.doubleLabel
                    ? (this.labelOffset + this.labelSpacing + this.labelSpacing + this.firstLabel.textSize + this.secondLabel.textSize)
                    : this.labelOffset + this.labelSpacing + this.firstLabel.textSize;
            path.lineTo(cornerSize + (int) (ratio * pos), ratio * (int)pos);
            path.lineTo(-cornerSize + (int) (ratio * pos), ratio * (int)pos);
        }
        path.close();
        return path;
    }

    /**
     * Rounds to the nearest pixel: 1.3dp at density 1.5 gives (int)(1.95 + 0.5) = 2.
     */
    private int toPixels(float dp) {
        return (int) (dp * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public void readAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CornerLabelView);

        this.basePadding = typedArray.getDimension(StyleableAttrs.CornerLabelView_basePadding, toPixels(10));
        this.labelOffset = typedArray.getDimension(StyleableAttrs.CornerLabelView_labelOffset, toPixels(0));
        this.labelSpacing = typedArray.getDimension(StyleableAttrs.CornerLabelView_labelSpacing, toPixels(3));

        // getString returns null when the attribute is absent; measureBaseline replaces that with
        // an empty string before any drawing.
        this.firstLabel.text = typedArray.getString(StyleableAttrs.CornerLabelView_firstText);
        this.firstLabel.textSize = typedArray.getDimension(StyleableAttrs.CornerLabelView_firstTextSize, toPixels(12));
        this.firstLabel.color = typedArray.getColor(StyleableAttrs.CornerLabelView_firstTextColor, 0xFFffffff);
        this.firstLabel.applyPaint();
        this.firstLabel.measureBaseline();

        this.secondLabel.text = typedArray.getString(StyleableAttrs.CornerLabelView_secondText);
        this.secondLabel.textSize = typedArray.getDimension(StyleableAttrs.CornerLabelView_secondTextSize, toPixels(8));
        this.secondLabel.color = typedArray.getColor(StyleableAttrs.CornerLabelView_secondTextColor, 0x66ffffff);
        this.secondLabel.applyPaint();
        this.secondLabel.measureBaseline();

        int backgroundColor = typedArray.getColor(StyleableAttrs.CornerLabelView_backgroundColor, 0x66000000);
        int flags = typedArray.getInteger(StyleableAttrs.CornerLabelView_flags, 0x000);

        typedArray.recycle();

        // Bit 0x1 clear means rotate left, bit 0x2 clear means inverted, and bit 0x4 set enables
        // the inner triangle.
        this.rotateLeft = (flags & 0x1) == 0;
        this.inverted = (flags & 0x2) == 0;
        this.drawInner = (flags & 0x4) > 0;
        this.doubleLabel = (flags & 0x5) > 0;

        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        this.paint.setAntiAlias(true);
        this.paint.setColor(backgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float center = this.cornerSize / SQRT_2;
        canvas.save();
        canvas.translate(center, center);
        // The angle is -45 when rotateLeft and inverted are equal, and 45 when they differ.
        canvas.rotate((this.inverted ? 1 : -1) * (this.rotateLeft ? -45 : 45));
        canvas.drawPath(this.createPath(), this.paint);

        // The labels share x=0, the band's centre line because of CENTER alignment. The second
        // label sits one label size plus offset and spacing further from the edge than the first.
        this.firstLabel.draw(canvas, this.labelSpacing, this.inverted);
        if (this.drawInner || this.doubleLabel) {
            this.secondLabel.draw(canvas, this.labelOffset + this.labelSpacing + this.firstLabel.textSize, this.inverted);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example at density 1 with defaults: 10 + 0 + 3 + 12 + 8 = 33 px. The parent's measure
        // specs do not affect the final size.
        this.cornerSize = (int)(
                this.basePadding + this.labelOffset + this.labelSpacing + this.firstLabel.textSize + this.secondLabel.textSize);

        // (int)(33 × 1.4142) = 46, so the view is a 46 × 46 square whose centre is at about 23.3
        // px.
        final int outerSize = (int) (this.cornerSize * SQRT_2);
        this.setMeasuredDimension(outerSize, outerSize);
    }

    static class CornerText {

        String text = "";
        int color = 0xffffffff;
        float textSize = 0f;

        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private float baseline = 0f;

        void draw(Canvas canvas, float offset, boolean inverted) {
            // y moves away from the edge by half the text size plus offset, downward unless
            // inverted. baseline is then added so the glyphs are centred on that point.
            canvas.drawText(this.text, 0, baseline + (inverted ? -1 : 1) * (this.textSize / 2 + offset), this.paint);
        }

        void applyPaint() {
            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setTextSize(this.textSize);
            this.paint.setColor(this.color);
            this.measureBaseline();
        }

        void measureBaseline() {
            if (this.text == null) {
                this.text = "";
            }
            final Rect bounds = new Rect();
            this.paint.getTextBounds(this.text, 0, this.text.length(), bounds);
            // Integer division, so an odd bounds height rounds down: 15 px gives 7.
            this.baseline = bounds.height() / 2;
        }
    }
}
