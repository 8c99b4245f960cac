/*
 * Image helpers shared across the app: fitting bitmaps into bounds, rotating, cropping to round
 * avatars, converting drawables and colours, encoding to PNG and Base64, rendering views off
 * screen, and stamping video thumbnails. The scaling methods all go through resize or scaleDown
 * and end in scaleTo, which applies the recycle rule. The many view-capture overloads all pass
 * through draw, which measures and lays out the view, and then drawLaidOut, which paints it. Every
 * method is static and keeps no state.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Bitmap helpers: scaling, round avatars, colour strings, encoding, and drawing views into bitmaps.
 *
 * Scaling rule: the "recycle" flag means the source may be recycled once a new bitmap has been
 * made from it. Without it the result is always a bitmap of its own, so callers may recycle the
 * result without touching a source that is still in use (a preference image, a contact photo).
 */
public class BitmapUtils {

    // ---- scaling ----

    /**
     * Scales to fit inside maxWidth x maxHeight, keeping the aspect ratio; smaller images are
     * scaled up. Integer.MAX_VALUE as one bound makes the other bound the only limit.
     */
    public static Bitmap resize(Bitmap source, int maxWidth, int maxHeight, boolean recycle) {
        if (source == null) return null;
        // Upscaling example: 100x50 into 400x400 gives scale min(4, 8) = 4 and a 400x200 result.
        RectF fit = computeFitRect(source.getWidth(), source.getHeight(), maxWidth, maxHeight);
        return scaleTo(source, Math.round(fit.width()), Math.round(fit.height()), recycle);
    }

    public static Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight, boolean recycle) {
        return resize(source, maxWidth, maxHeight, recycle);
    }

    public static Bitmap scaleBitmap(Bitmap source, int maxSize, boolean recycle) {
        return resize(source, maxSize, maxSize, recycle);
    }

    public static Bitmap decodeScaledBitmap(Bitmap source, int maxWidth, int maxHeight, boolean recycle) {
        return resize(source, maxWidth, maxHeight, recycle);
    }

    public static Bitmap scaleToWidth(Bitmap source, int width, boolean recycle) {
        // Example: a 1000x800 source gives scale min(500/1000, huge) = 0.5 and a 500x400 result,
        // since the height bound is effectively unlimited.
        return resize(source, width, Integer.MAX_VALUE, recycle);
    }

    /**
     * Only shrinks to fit inside maxWidth x maxHeight. The result is always a new bitmap; the
     * source is left as it is.
     */
    public static Bitmap scaleDown(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null) return null;
        // Capping the scale at 1 means an image that already fits keeps its size, and scaleTo then
        // returns a copy rather than the source. Example: 800x600 into 400x400 gives scale 0.5 and
        // 400x300.
        float scale = Math.min(1f, Math.min(maxWidth / (float) source.getWidth(), maxHeight / (float) source.getHeight()));
        return scaleTo(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), false);
    }

    /**
     * The size of a srcWidth x srcHeight image scaled to fit inside maxWidth x maxHeight with its
     * aspect ratio kept, at the origin. Example: 4000x3000 into 1000x1000 gives 1000x750.
     */
    public static RectF computeFitRect(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        float scale = Math.min(maxWidth / (float) srcWidth, maxHeight / (float) srcHeight);
        // Each side is kept at 1 pixel or more because Bitmap.createBitmap rejects 0. Example:
        // 10000x1 into 100x100 scales the height to 0.01, which rounds to 0 and is raised to 1.
        float width = Math.max(1, Math.round(srcWidth * scale));
        float height = Math.max(1, Math.round(srcHeight * scale));
        return new RectF(0, 0, width, height);
    }

    /**
     * Rotates by the given degrees (clockwise); 0 returns the bitmap itself.
     */
    public static Bitmap correctOrientation(Bitmap source, boolean recycle, int degrees) {
        if (source == null) return null;
        // Brings any angle into 0..359: -90 becomes 270 and 450 becomes 90, so a full turn counts
        // as no rotation.
        degrees = ((degrees % 360) + 360) % 360;
        if (degrees == 0) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths pixels that land between grid positions after rotation.
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && result != source) source.recycle();
        return result;
    }

    private static Bitmap scaleTo(Bitmap source, int width, int height, boolean recycle) {
        // Sizes below 1 are raised to 1 for the same reason as in computeFitRect.
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (width == source.getWidth() && height == source.getHeight()) {
            // No scaling is needed. With recycle, the source itself is handed back and is not
            // recycled; without it, a mutable copy keeps the result separate from the source.
            return recycle ? source : source.copy(configOf(source), true);
        }
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycle && result != source) source.recycle();
        return result;
    }

    private static Bitmap.Config configOf(Bitmap bitmap) {
        // getConfig() can return null for a bitmap whose format has no public config; ARGB_8888 is
        // used for the copy in that case.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    // ---- round avatars ----

    /**
     * Crops the centred square of the bitmap to a circle; outside it is transparent.
     */
    public static Bitmap makeRound(Bitmap source, boolean recycle) {
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        // The output is ARGB_8888 so the corners outside the circle can be transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle drawn first acts as a mask: SRC_IN keeps the source's pixels only where the
        // circle has been painted and leaves the rest transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square crop: a 300x200 photo gives size 200, left 50 and top 0.
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        if (recycle && output != source) source.recycle();
        return output;
    }

    public static Bitmap toRoundBitmap(Bitmap source, boolean recycle) {
        return makeRound(source, recycle);
    }

    /**
     * An edited contact or group photo is kept as a round avatar.
     */
    public static Bitmap transformBitmap(Bitmap source, boolean recycle) {
        return makeRound(source, recycle);
    }

    /**
     * A stored account photo is shown as a round avatar.
     */
    public static Bitmap prepareBitmap(Bitmap source, boolean recycle) {
        return makeRound(source, recycle);
    }

    public static Path createRoundedRectPath(float left, float top, float right, float bottom, float rx, float ry,
                                             boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        // Path.addRoundRect reads eight values, an x and a y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left; a corner that is switched off gets 0 and
        // stays square.
        float[] radii = new float[]{
                topLeft ? rx : 0, topLeft ? ry : 0,
                topRight ? rx : 0, topRight ? ry : 0,
                bottomRight ? rx : 0, bottomRight ? ry : 0,
                bottomLeft ? rx : 0, bottomLeft ? ry : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, right, bottom), radii, Path.Direction.CW);
        return path;
    }

    // ---- drawables ----

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) return null;
        // Sizes below 1 are raised to 1 because createBitmap rejects zero. The drawable is
        // stretched to fill the bitmap, whatever its own intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Drawable drawable, int width, int height) {
        return drawableToBitmap(drawable, width, height);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable createDrawable(Context context, Bitmap bitmap) {
        return toDrawable(context, bitmap);
    }

    /**
     * A 1x1 bitmap of the colour, for use as a repeated background image.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // ---- colours ----

    /**
     * "#RRGGBB"; alpha is dropped.
     */
    public static String colorToHex(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0x80FF8800 becomes "#FF8800".
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

    /**
     * "RRGGBB", the form Word documents take.
     */
    public static String formatColor(int color) {
        return String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    /**
     * A CSS colour: "#RRGGBB" when opaque, else "rgba(r,g,b,a)".
     */
    public static String toHtmlColor(int color) {
        int alpha = Color.alpha(color);
        if (alpha == 255) {
            return colorToHex(color);
        }
        // Alpha becomes a fraction with two decimals: alpha 128 on colour FF8800 gives
        // "rgba(255,136,0,0.50)". Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color), alpha / 255f);
    }

    public static String toColorString(int color) {
        return toHtmlColor(color);
    }

    /**
     * A ground that text in the given colour reads on, to lay behind highlighted text: black behind
     * a light colour, white behind a dark one (at least 4.5:1 either way).
     */
    public static int toBackgroundColor(int color) {
        // calculateLuminance gives relative luminance from 0 to 1. Example: blue, at about 0.07,
        // gets white; yellow, at about 0.93, gets black.
        return ColorUtils.calculateLuminance(color) > 0.179 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Perceived brightness 0..255 (ITU-R BT.601 weights).
     */
    public static double getBrightness(int color) {
        // Example: pure red gives 0.299 × 255 ≈ 76.2, and white gives 255.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    // ---- encoding ----

    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For PNG the quality argument has no effect, because PNG is lossless.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    public static InputStream compressToStream(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return new ByteArrayInputStream(compress(bitmap, format, quality));
    }

    /**
     * PNG bytes, for storing; null stays null.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        return compress(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static Bitmap fromBytes(byte[] data) {
        if (data == null || data.length == 0) return null;
        // decodeByteArray returns null for bytes it cannot decode, so a corrupt stored image
        // yields null rather than an exception.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * PNG as Base64 on one line, as used in data URIs and stored preferences.
     */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) return null;
        return Base64.encodeToString(toBytes(bitmap), Base64.NO_WRAP);
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        return toBase64(bitmap);
    }

    public static String encodeToBase64(Bitmap bitmap) {
        return toBase64(bitmap);
    }

    public static String encodeBitmap(Bitmap bitmap) {
        return toBase64(bitmap);
    }

    public static Bitmap decodeBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        // Base64.DEFAULT also reads the single-line text that toBase64 writes; malformed Base64
        // makes decode throw IllegalArgumentException.
        return fromBytes(Base64.decode(base64, Base64.DEFAULT));
    }

    // ---- views ----

    /**
     * Lays the view out width pixels wide (height: exactly height when exactHeight, else its own
     * height, capped at height when height > 0) and draws it over the background colour.
     */
    private static Bitmap draw(View view, int width, int height, boolean exactHeight, int backgroundColor) {
        // A width of 0 or less lets the view measure itself at its natural width.
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (height > 0 && exactHeight) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else if (height > 0 && height != Integer.MAX_VALUE) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
        // Layout at the measured size gives the view the width and height that drawLaidOut reads.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return drawLaidOut(view, backgroundColor);
    }

    private static Bitmap drawLaidOut(View view, int backgroundColor) {
        // Uses the view's laid-out size, so the view must already have been laid out; a view of
        // zero size still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap already starts fully transparent, so a transparent background
        // needs no fill.
        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawColor(backgroundColor);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A page: width x height, whatever the content's height.
     */
    public static Bitmap renderView(View view, int width, int height, int backgroundColor) {
        return draw(view, width, height, true, backgroundColor);
    }

    /**
     * The content's own height, capped at maxHeight when it is > 0; exactHeight forces maxHeight.
     */
    public static Bitmap renderView(View view, int width, int maxHeight, boolean exactHeight) {
        return draw(view, width, maxHeight, exactHeight, Color.TRANSPARENT);
    }

    /**
     * Only as high as the content (no empty page end).
     */
    public static Bitmap renderViewTrimmed(View view, int width, int backgroundColor) {
        return draw(view, width, 0, false, backgroundColor);
    }

    /**
     * height 0 means the content's own height.
     */
    public static Bitmap renderViewToBitmap(View view, int width, int height, int backgroundColor) {
        // Example: height 0 gives an unspecified height and a bitmap as tall as the content, while
        // height 1200 gives exactly 1200.
        return draw(view, width, height, height > 0, backgroundColor);
    }

    public static Bitmap viewToBitmap(View view, int width, int maxHeight) {
        return draw(view, width, maxHeight, false, Color.TRANSPARENT);
    }

    public static Bitmap viewToBitmap(View view, int width, int maxHeight, boolean exactHeight) {
        return draw(view, width, maxHeight, exactHeight, Color.TRANSPARENT);
    }

    /**
     * A width x height capture over the background colour.
     */
    public static Bitmap viewToBitmap(View view, int width, int height, int backgroundColor) {
        return draw(view, width, height, true, backgroundColor);
    }

    public static Bitmap captureView(View view, int width, int maxHeight) {
        return draw(view, width, maxHeight, false, Color.TRANSPARENT);
    }

    /**
     * Draws a view that is already laid out, at its current size, shrunk so that its longer side
     * is at most maxSize when maxSize > 0.
     */
    public static Bitmap captureView(View view, int maxSize) {
        Bitmap bitmap = drawLaidOut(view, Color.TRANSPARENT);
        // Example: a 2000x1000 view with maxSize 1000 gives 1000x500. The full-size capture is
        // recycled because it was made here and nothing else holds it.
        if (maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
            return resize(bitmap, maxSize, maxSize, true);
        }
        return bitmap;
    }

    /**
     * True when every pixel is within tolerance (per channel; below 0 means exact) of the first.
     */
    public static boolean isSolidColor(Bitmap bitmap, int tolerance) {
        if (bitmap == null) return true;
        int t = Math.max(0, tolerance);
        int first = bitmap.getPixel(0, 0);
        int width = bitmap.getWidth();
        int[] row = new int[width];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Rows are read one at a time into a reused array, rather than one getPixel call per
            // pixel.
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int c : row) {
                // Each channel is compared on its own. Example: with tolerance 8, a pixel whose
                // red differs by 8 passes and one that differs by 9 fails.
                if (Math.abs(Color.alpha(c) - Color.alpha(first)) > t
                        || Math.abs(Color.red(c) - Color.red(first)) > t
                        || Math.abs(Color.green(c) - Color.green(first)) > t
                        || Math.abs(Color.blue(c) - Color.blue(first)) > t) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- video thumbnails ----

    /**
     * The frame with a play mark (a dark disc with a white triangle) in its centre.
     */
    public static Bitmap toVideoThumbnail(Context context, Bitmap frame) {
        // Drawing happens on a mutable ARGB_8888 copy; the frame passed in is then recycled, so
        // the caller must not use it afterwards.
        Bitmap result = frame.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float cx = result.getWidth() / 2f;
        float cy = result.getHeight() / 2f;
        // The disc's radius is a sixth of the shorter side: a 600x400 frame gets a radius of about
        // 66.7 and a disc about 133 pixels across.
        float radius = Math.min(result.getWidth(), result.getHeight()) / 6f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        Path triangle = new Path();
        // The triangle points right, with its tip 0.55 radius right of centre and its base 0.35
        // radius left of it, so it sits roughly centred in the disc.
        triangle.moveTo(cx - radius * 0.35f, cy - radius * 0.5f);
        triangle.lineTo(cx + radius * 0.55f, cy);
        triangle.lineTo(cx - radius * 0.35f, cy + radius * 0.5f);
        triangle.close();
        canvas.drawPath(triangle, paint);
        if (result != frame) frame.recycle();
        return result;
    }

    /**
     * Surrounds the thumbnail with a transparent margin of the given pixels on every side.
     */
    public static Bitmap processThumbnail(Bitmap thumbnail, boolean recycle, int margin) {
        // With no margin the same bitmap comes back and is never recycled, even when recycle is
        // true.
        if (thumbnail == null || margin <= 0) return thumbnail;
        // Example: a 100x80 thumbnail with margin 10 becomes 120x100, drawn at (10, 10).
        Bitmap result = Bitmap.createBitmap(thumbnail.getWidth() + 2 * margin, thumbnail.getHeight() + 2 * margin, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(thumbnail, margin, margin, null);
        if (recycle) thumbnail.recycle();
        return result;
    }
}
