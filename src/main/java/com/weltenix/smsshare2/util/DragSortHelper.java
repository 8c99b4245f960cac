/*
 * Turns touches on a row's drag handle into step-by-step reorders of a RecyclerView. A down event
 * on the visible handle starts a drag in onInterceptTouchEvent, and from then on every intercepted
 * event goes to onTouchEvent. There each move, or each scroll reported by the separate scroll
 * listener, walks draggedPosition toward the row under the finger, calling DragMoveListener once
 * per step. Up or cancel ends the drag. onDrawOver shades the row at draggedPosition. The caller
 * must register this object as both decoration and touch listener, and add getScrollListener() to
 * the list itself.
 */
package com.weltenix.smsshare2.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders a RecyclerView's rows by dragging a row's handle (the view with the drag handle id).
 * While the finger moves over another row, the dragged row is moved there one position at a
 * time through DragMoveListener, which changes the data. The dragged row is shaded until the
 * finger is lifted. Added as item decoration, item touch listener and scroll listener.
 */
public class DragSortHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * While this stays -1, onInterceptTouchEvent never starts a drag.
     */
    private int dragHandleId = -1;
    private DragMoveListener dragMoveListener;
    private DragStateListener dragStateListener;
    /**
     * Adapter position the dragged row occupies now, updated after every step; NO_POSITION means
     * no drag is active.
     */
    private int draggedPosition = RecyclerView.NO_POSITION;
    /**
     * Last finger position in list coordinates, kept so the scroll listener can retarget while the
     * finger stands still.
     */
    private float lastX;
    private float lastY;
    private final Paint shadePaint = new Paint();
    private final Rect handleRect = new Rect();
    private final Rect rowRect = new Rect();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // The rows moved under a still finger, so the finger may now be over another row.
            if (isDragging()) {
                moveTowards(rv, lastX, lastY);
            }
        }
    };

    public DragSortHelper() {
        shadePaint.setColor(0x33000000);
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setDragMoveListener(DragMoveListener listener) {
        this.dragMoveListener = listener;
    }

    public void setDragStateListener(DragStateListener listener) {
        this.dragStateListener = listener;
    }

    /**
     * Not registered automatically; without it, scrolling during a drag does not move the row
     * until the next touch move.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public boolean isDragging() {
        return draggedPosition != RecyclerView.NO_POSITION;
    }

    /**
     * True when (x, y), in the list's coordinates, falls on the visible drag handle of row.
     */
    private boolean isOnHandle(RecyclerView rv, View row, float x, float y) {
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The handle's bounds are mapped into the RecyclerView's coordinate space because the
        // touch coordinates are in that space, not the row's.
        handle.getDrawingRect(handleRect);
        rv.offsetDescendantRectToMyCoords(handle, handleRect);
        return handleRect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // For every event other than a down, returning isDragging keeps the whole gesture routed
        // to onTouchEvent once a drag has begun.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || dragHandleId == -1) {
            return isDragging();
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null || !isOnHandle(rv, row, e.getX(), e.getY())) {
            return false;
        }
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        draggedPosition = position;
        lastX = e.getX();
        lastY = e.getY();
        // Stops ancestors such as a scrolling parent from taking the gesture while a row is being
        // dragged.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        if (dragStateListener != null) {
            dragStateListener.onDragStarted();
        }
        rv.invalidateItemDecorations();
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = e.getX();
                lastY = e.getY();
                moveTowards(rv, lastX, lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv);
                break;
        }
    }

    /**
     * Moves the dragged row one step at a time until it sits at the row under (x, y).
     */
    private void moveTowards(RecyclerView rv, float x, float y) {
        View target = rv.findChildViewUnder(x, y);
        // Over a gap, a decoration or outside all rows, nothing moves and the row waits for the
        // next event.
        if (target == null) return;
        int targetPosition = rv.getChildAdapterPosition(target);
        if (targetPosition == RecyclerView.NO_POSITION) return;
        // Moves happen one position at a time: dragged 2 and target 5 call onMove(2,3),
        // onMove(3,4), onMove(4,5). The listener is expected to move the item in its data so
        // adapter positions keep matching draggedPosition.
        while (draggedPosition != targetPosition) {
            int next = draggedPosition + (targetPosition > draggedPosition ? 1 : -1);
            if (dragMoveListener != null) {
                dragMoveListener.onMove(draggedPosition, next);
            }
            draggedPosition = next;
        }
        rv.invalidateItemDecorations();
    }

    private void endDrag(RecyclerView rv) {
        // An up or cancel arriving without an active drag does nothing, and the listener is not
        // told of an end.
        if (!isDragging()) return;
        draggedPosition = RecyclerView.NO_POSITION;
        rv.getParent().requestDisallowInterceptTouchEvent(false);
        if (dragStateListener != null) {
            dragStateListener.onDragEnded();
        }
        rv.invalidateItemDecorations();
    }

    /**
     * Requests from children are ignored, so an active drag continues regardless.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!isDragging()) return;
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(draggedPosition);
        // The row may have no view holder while it is scrolled out of view; then nothing is
        // shaded.
        if (holder == null) return;
        View row = holder.itemView;
        rowRect.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        c.drawRect(rowRect, shadePaint);
    }

    public interface DragMoveListener {
        void onMove(int fromPosition, int toPosition);
    }

    public interface DragStateListener {
        void onDragStarted();

        void onDragEnded();
    }
}
