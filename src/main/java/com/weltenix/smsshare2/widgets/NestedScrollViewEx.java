/*
 * Nested scroll view whose touch interception can be switched off while setIsDraggingItem(true) is
 * in effect, so a drag inside keeps its events.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * Prevents a nested scroll view from scrolling while an item inside is dragged.
 */

public class NestedScrollViewEx extends NestedScrollView {

    private boolean draggingItem;

    public NestedScrollViewEx(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);

        // super still runs first, so the view keeps tracking gesture state even when it declines
        // to intercept.
        return !draggingItem && b;
    }

    public void setIsDraggingItem(boolean draggingItem) {
        this.draggingItem = draggingItem;
    }
}
