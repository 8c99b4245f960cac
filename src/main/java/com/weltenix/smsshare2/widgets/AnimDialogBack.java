/*
 * A FrameLayout that sizes its own top margin and top padding as fractions of the width it is
 * offered, using XML ratios that default to 0.2. Each measure pass writes both values into its
 * layout params and padding. It asks for another layout only when either value changed. The parent
 * must supply MarginLayoutParams, or the cast fails.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.StyleableAttrs;

public class AnimDialogBack extends FrameLayout {

    private float topMarginRatio = .2f, topPaddingRatio = .2f;

    public AnimDialogBack(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            int themeResId = 0;
            // A default style resource of 0 means that only the XML attributes and the theme
            // supply values.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.AnimDialogBack, 0, themeResId);
            topMarginRatio = typedArray.getFloat(StyleableAttrs.AnimDialogBack_topMarginRatio, .2f);
            topPaddingRatio = typedArray.getFloat(StyleableAttrs.AnimDialogBack_topPaddingRatio, .2f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec size, not the measured width, so the ratios apply to the space the parent
        // offers.
        float width = View.MeasureSpec.getSize(widthMeasureSpec);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // For example, a width of 1080 with the default ratio 0.2 gives a top margin of 216 px.
        int topMargin = (int) (width * topMarginRatio);
        boolean changed = layoutParams.topMargin != topMargin;
        layoutParams.topMargin = topMargin;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int paddingTop = (int) (width * topPaddingRatio);

        changed |= getPaddingTop() != paddingTop;
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // A relayout is requested only on change, so the next pass with the same width computes
        // the same values and stops.
        if (changed) {
            requestLayout();
        }
    }

}
