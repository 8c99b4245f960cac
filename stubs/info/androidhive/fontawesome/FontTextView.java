/*
 * Stand-in for info.androidhive.fontawesome.FontTextView (androidhive fontawesome, not served by
 * any registry): the app only finds it in a layout and sets its text, so this is a plain
 * android.widget.TextView subclass with the layout constructors. No icon font is bundled; the
 * text draws in the view's own typeface.
 */
package info.androidhive.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
