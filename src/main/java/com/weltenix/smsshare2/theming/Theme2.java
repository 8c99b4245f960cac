/*
 * Serializable theme data like Theme, plus a showIcons flag, a transient size hint, and helpers
 * that build a display label and free the bitmaps.
 */
package com.weltenix.smsshare2.theming;

import android.content.Context;
import android.graphics.Bitmap;

import com.weltenix.smsshare2.util.SmsShareUtils;

import ids.StringRes;

import java.io.Serializable;

public class Theme2 implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 1279410628711213315L;

    public String id = SmsShareUtils.randomAlphanumeric(15);
    public String fontName;
    public String fontExtension;
    public String themeName;
    public String themeAuthor;
    public byte[] font;
    public int titlesMode;
    public int resTitleColor;
    public int sentTitleColor;
    public int patternSize;
    public int backgroundColor;
    public int headerColor;
    public int resBackColor;
    public int resContentColor;
    public int sentBackColor;
    public int sentContentColor;
    /**
     * Transient, so it is not stored with the theme. ThemeAdapter's cache weighs a theme by this
     * value and falls back to the preview's byte count when it is zero or less.
     */
    public transient long cachedSize;
    public Bitmap preview;
    public Bitmap backgroundImage;
    public boolean showIcons;

    public static String formatLabel(Context context, String name, String author) {
        return context.getString(StringRes.theme_title_format, name, author);
    }

    public String describe(Context context) {
        return formatLabel(context, themeName, themeAuthor);
    }

    public void recycleImages() {
        // Null and already recycled bitmaps are skipped. After this call neither image may be
        // drawn.
        if (preview != null && !preview.isRecycled()) {
            preview.recycle();
        }
        if (backgroundImage != null && !backgroundImage.isRecycled()) {
            backgroundImage.recycle();
        }
    }
}
