/*
 * Text view on AppCompatTextView with an optional custom font, underline and HTML rendering,
 * configured from XML. setText records the raw text and, in HTML mode, shows the parsed Spanned;
 * getText returns the recorded raw text. After the superclass constructor, readAttributes
 * reapplies any stored text as HTML, loads the font from assets and sets the underline flag. Later
 * fonts can be swapped through setFontPath, which reads a file path, or setFontPathInAssets, which
 * reads an asset path.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ids.StyleableAttrs;

public class CustomFontTextView extends AppCompatTextView {

    private String fontPath;
    private boolean underlined = false;
    private boolean htmlEnabled = false;
    /**
     * Without an initializer, text stored during the superclass constructor is still here when
     * readAttributes runs.
     */
    private CharSequence originalText;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private Spanned toSpanned(String plainText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(plainText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(plainText);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                StyleableAttrs.CustomFontTextView,
                0, 0
        );

        // A failure here is printed and skips the remaining steps, but the array is still
        // recycled.
        try {
            fontPath = a.getString(StyleableAttrs.CustomFontTextView_fontPath);
            underlined = a.getBoolean(StyleableAttrs.CustomFontTextView_underline, false);
            htmlEnabled = a.getBoolean(StyleableAttrs.CustomFontTextView_html, false);

            // The superclass constructor may have set the XML text before htmlEnabled was known,
            // so that text is converted here.
            if (htmlEnabled && originalText != null) {
                setText(originalText);
            }

            if (!TextUtils.isEmpty(fontPath)) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                setTypeface(typeface);
            }

            if (underlined) {
                int flags = getPaintFlags();
                flags |= Paint.UNDERLINE_TEXT_FLAG;
                setPaintFlags(flags);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    @Override
    public CharSequence getText() {
        // Returns the raw markup rather than the spans, except in HTML mode before any setText,
        // when the displayed text is returned.
        if (htmlEnabled && originalText == null) {
            return super.getText();
        }
        return originalText;
    }

    /**
     * Loads the path as a file, with no existence check. An empty or null path restores the
     * default typeface.
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        if (TextUtils.isEmpty(fontPath)) {
            setTypeface(null);
        } else {
            Typeface typeface = Typeface.createFromFile(fontPath);
            setTypeface(typeface);
        }
        invalidate();
        requestLayout();
    }

    /**
     * Same as setFontPath, except that the path is resolved inside the app's assets, as
     * readAttributes does.
     */
    public void setFontPathInAssets(String fontPath) {
        this.fontPath = fontPath;
        if (TextUtils.isEmpty(fontPath)) {
            setTypeface(null);
        } else {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(typeface);
        }
        invalidate();
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        originalText = text;
        if (htmlEnabled) {
            super.setText(toSpanned(text.toString()), type);
        } else {
            super.setText(text, type);
        }

        // Only in the layout editor is the font reapplied after each text change, through the
        // file-based setFontPath.
        if (isInEditMode() && fontPath != null) {
            setFontPath(fontPath);
        }
    }
}
