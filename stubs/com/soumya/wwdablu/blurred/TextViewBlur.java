/*
 * Stand-in for com.soumya.wwdablu.blurred.TextViewBlur (wwdablu Blurred, not served by any
 * registry): blurs a TextView's glyphs with android.graphics.BlurMaskFilter. OUTSIDE keeps the
 * glyphs sharp and adds a soft blurred halo around them. The view is switched to a software layer,
 * which mask filters need.
 */
package com.soumya.wwdablu.blurred;

import android.graphics.BlurMaskFilter;
import android.view.View;
import android.widget.TextView;

public class TextViewBlur {

    public enum BlurMode {
        OUTSIDE
    }

    private final TextView textView;

    TextViewBlur(TextView textView) {
        this.textView = textView;
    }

    /** radius is in px and must be above 0. */
    public void blur(BlurMode mode, int radius) {
        if (textView == null || radius <= 0) return;
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
        textView.invalidate();
    }
}
