/*
 * Draws a divider below every item of a vertical RecyclerView except the last, reserving space for
 * it in getItemOffsets. The constructor picks the theme's listDivider drawable with its intrinsic
 * height, or falls back to a translucent ColorDrawable about 1dp high when the theme gives no
 * drawable or no positive height. onDraw then paints each divider across the list's padded width
 * just below the child's bottom margin.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal line under every row of a vertical list except the last. The line is the theme's
 * list divider, or a 1dp light grey line when the theme has none.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int dividerHeight;

    public ListDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable d = a.getDrawable(0);
        a.recycle();
        // Drawables without a natural size report -1, which triggers the fallback just like a
        // missing drawable.
        int height = d != null ? d.getIntrinsicHeight() : -1;
        if (d == null || height <= 0) {
            d = new ColorDrawable(0x1F000000);
            // One dp rounded to pixels: density 2.75 gives 3 px, and Math.max keeps at least 1 px
            // on low densities such as 0.4, which would round to 0.
            height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }
        divider = d;
        dividerHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items with no adapter position, such as rows being removed, still get the gap, so the
        // gap does not jump during animations.
        if (position == RecyclerView.NO_POSITION || position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line attached to a row that is sliding during an item
            // animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight);
            divider.draw(c);
        }
    }
}
