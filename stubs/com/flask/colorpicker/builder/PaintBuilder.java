/*
 * Stand-in for com.flask.colorpicker.builder.PaintBuilder (QuadFlask colorpicker, not served by
 * any registry): a small fluent maker of android.graphics.Paint, and the grey/white checker shader
 * drawn under translucent colours.
 */
package com.flask.colorpicker.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class PaintBuilder {

    private PaintBuilder() {
    }

    public static PaintHolder newPaint() {
        return new PaintHolder();
    }

    /**
     * A repeating checker pattern of squares of the given size (at least 1 px): light grey and
     * white, the usual backdrop that shows how transparent a colour is.
     */
    public static Shader createAlphaPatternShader(int size) {
        size = Math.max(1, size / 2);
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, size * 2, size * 2, paint);
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(0, 0, size, size, paint);
        canvas.drawRect(size, size, size * 2, size * 2, paint);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Only colour, anti-alias and transfer mode can be set here, while the library's holder can
     * also set style, stroke width and shader.
     */
    public static class PaintHolder {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private PaintHolder() {
        }

        public PaintHolder color(int color) {
            paint.setColor(color);
            return this;
        }

        public PaintHolder antiAlias(boolean flag) {
            paint.setAntiAlias(flag);
            return this;
        }

        public PaintHolder xPerMode(PorterDuff.Mode mode) {
            paint.setXfermode(new PorterDuffXfermode(mode));
            return this;
        }

        public Paint build() {
            return paint;
        }
    }
}
