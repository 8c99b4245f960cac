/*
 * Text view that auto-fits its text size through AutofitTextView and can add an asset font, an
 * underline and HTML rendering, all configured from XML. setText keeps the raw text in
 * originalText and, in HTML mode, displays the parsed Spanned instead; getText returns the raw
 * text. readAttributes runs after the superclass constructor. That constructor may already have
 * called setText while htmlEnabled was still false, so readAttributes reapplies the stored text
 * once the mode is known.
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

import app.ids.StyleableAttrs;

import java.io.File;

import me.grantland.widget.AutofitTextView;

public class CustomFontAutofitTextView extends AutofitTextView {
    private String fontPath;
    private boolean underlined = false;
    private boolean htmlEnabled = false;
    /**
     * This field has no initializer, so a value stored by setText during the superclass
     * constructor survives. The boolean fields above are reset to false once that constructor
     * returns.
     */
    private CharSequence originalText;

    public CustomFontAutofitTextView(Context context, AttributeSet attrs) {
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

        // An exception, such as an unloadable asset font, is printed and skips the remaining
        // steps; finally still recycles the array.
        try {
            fontPath = a.getString(StyleableAttrs.CustomFontTextView_fontPath);
            underlined = a.getBoolean(StyleableAttrs.CustomFontTextView_underline, false);
            htmlEnabled = a.getBoolean(StyleableAttrs.CustomFontTextView_html, false);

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
        // In HTML mode before any setText, this falls back to the displayed text. Otherwise it
        // returns the markup or plain text last passed in, not the rendered spans.
        if (htmlEnabled && originalText == null) {
            return super.getText();
        }
        return originalText;
    }

    /**
     * Unlike readAttributes, this method treats the path as a file on disk. An empty path or a
     * nonexistent file restores the default typeface.
     */
    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
        if (TextUtils.isEmpty(fontPath)) {
            setTypeface(null);
        } else {
            File file = new File(fontPath);
            if (file.exists()) {
                setTypeface(Typeface.createFromFile(file));
            } else {
                setTypeface(null);
            }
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

        // In the layout editor, every text change reloads fontPath as a file path.
        if (isInEditMode() && fontPath != null) {
            setFontPath(fontPath);
        }
    }
}
