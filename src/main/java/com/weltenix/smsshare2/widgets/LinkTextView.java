/*
 * Text view styled as a link: it adds the underline flag to the existing paint flags and sets a
 * fixed text colour at construction.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LinkTextView extends AppCompatTextView {
    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        int flags = getPaintFlags();
        flags |= Paint.UNDERLINE_TEXT_FLAG;
        setPaintFlags(flags);
        setTextColor(Color.parseColor("#2196f3"));
    }


}
