/*
 * Renders its XML text as HTML once at construction, using legacy mode on newer platforms; text
 * set later is shown as given.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HTMLTextView extends AppCompatTextView {
    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(getText().toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(getText().toString()));
        }
        // Rewraps the parsed result as a SpannableString.
        setText(new SpannableString(getText()));
    }
}
