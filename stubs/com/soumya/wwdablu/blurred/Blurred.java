/*
 * Stand-in for com.soumya.wwdablu.blurred.Blurred (wwdablu Blurred, not served by any registry):
 * the entry point Blurred.with(context).load(textView) that hands the TextView to TextViewBlur.
 */
package com.soumya.wwdablu.blurred;

import android.content.Context;
import android.widget.TextView;

public class Blurred {
    private Blurred() {
    }

    /** The context is not needed to blur a TextView's glyphs. */
    public static Blurred with(Context context) {
        return new Blurred();
    }

    public TextViewBlur load(TextView textView) {
        return new TextViewBlur(textView);
    }
}
