/*
 * Text view that underlines all of its text again after each change, by replacing the text with an
 * underlined copy.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView that keeps underlining content.
 *
 */
public class UnderlineTextView extends TextView {

    /**
     * Guards against recursion, since setText inside applyUnderline fires afterTextChanged again.
     */
    private boolean updating = false;

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (updating) return;
                applyUnderline();
            }
        });
        applyUnderline();
    }

    private void applyUnderline() {
        if (updating) return;

        updating = true;

        // The span covers the whole text; empty text gets a zero-length span.
        SpannableString spanText = new SpannableString(getText());
        spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);

        setText(spanText);
        updating = false;
    }
}
