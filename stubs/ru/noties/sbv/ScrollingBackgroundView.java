/*
 * Stand-in for ru.noties.sbv.ScrollingBackgroundView (the "sbv" scrolling-background library, not
 * served by any registry here; the tree vendors only its R). Written from its callers: a View that
 * tiles a drawable over its whole area and shifts the tiles by the amount it is scrolled, so a
 * list on top of it appears to move over a patterned background.
 * Attributes (ru.noties.sbv.R.styleable.ScrollingBackgroundView): sbv_drawable (the tile),
 * sbv_scrollX / sbv_scrollY (whether the tiles follow scrolling on that axis, default true).
 */
package ru.noties.sbv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingBackgroundView extends View {

    private Drawable drawable;
    private boolean scrollXEnabled = true;
    private boolean scrollYEnabled = true;
    private int offsetX;
    private int offsetY;

    public ScrollingBackgroundView(Context context) {
        this(context, null);
    }

    public ScrollingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollingBackgroundView);
            try {
                drawable = array.getDrawable(R.styleable.ScrollingBackgroundView_sbv_drawable);
                scrollXEnabled = array.getBoolean(R.styleable.ScrollingBackgroundView_sbv_scrollX, true);
                scrollYEnabled = array.getBoolean(R.styleable.ScrollingBackgroundView_sbv_scrollY, true);
            } finally {
                array.recycle();
            }
        }
        setWillNotDraw(false);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The drawable is drawn at its intrinsic size (or the view's size when it has none), repeated
     * in both directions.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /**
     * Moves the tiles by the given amount instead of scrolling the view's content.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(offsetX + x, offsetY + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        int newX = scrollXEnabled ? x : offsetX;
        int newY = scrollYEnabled ? y : offsetY;
        if (newX != offsetX || newY != offsetY) {
            offsetX = newX;
            offsetY = newY;
            invalidate();
        }
    }

    public int scrollX() {
        return offsetX;
    }

    public int scrollY() {
        return offsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int tileW = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int tileH = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        if (tileW <= 0 || tileH <= 0) {
            return;
        }
        // The first tile starts at minus the offset, wrapped into one tile, so scrolling down by
        // 10 px moves the pattern up by 10 px.
        int startX = -Math.floorMod(offsetX, tileW);
        int startY = -Math.floorMod(offsetY, tileH);
        for (int y = startY; y < height; y += tileH) {
            for (int x = startX; x < width; x += tileW) {
                drawable.setBounds(x, y, x + tileW, y + tileH);
                drawable.draw(canvas);
            }
        }
    }
}
