/*
 * Builds a ViewPager that ignores touch, so pages change only from code. When its parent doesn't
 * fix its height, it takes that height from its children. setHeightChildIndex chooses which child
 * counts and asks for a new layout, and onMeasure reads that choice on every measure pass.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that the finger cannot swipe (pages change through setCurrentItem only) and that
 * wraps its height around one chosen child view, so pages of different heights don't resize the dialog.
 */
public class NoSwipeViewPager extends ViewPager {
    private int heightChildIndex = -1;

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager takes the height of the child view at this index (-1, or no such child yet: the
     * tallest child).
     */
    public void setHeightChildIndex(int index) {
        heightChildIndex = index;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves touches to the page content, so the pager never starts a drag
        // of its own.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming nothing means a touch that reaches the pager itself is handed back up and
        // scrolls nothing.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height, such as a fixed dp size or match_parent in a sized parent, is kept as
        // given, and no child is measured in advance.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            // Only a valid index limits the loop to one child; -1 or an index past the current
            // child count measures all of them.
            boolean oneChild = heightChildIndex >= 0 && heightChildIndex < getChildCount();
            for (int i = 0; i < getChildCount(); i++) {
                if (oneChild && i != heightChildIndex) {
                    continue;
                }
                View child = getChildAt(i);
                // Each child gets the pager's full width and no height limit, so its measured
                // height is its natural height.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no children, or only children of height 0, the original spec is passed on
            // unchanged.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
