/*
 * Before the list detaches from its window, asks each attached message row to release its images,
 * so the drawables shown in those rows are let go together with the list.
 */
package com.weltenix.smsshare2.imagecache;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.MessageListAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class RecyclingRecyclerView extends XRecyclerView {
    public RecyclingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only children attached right now are visited, and holders of other types are skipped.
        // super runs last, after the rows are released.
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            final RecyclerView.ViewHolder holder = getChildViewHolder(child);
            if (holder instanceof MessageListAdapter.MessageViewHolder) {
                final MessageListAdapter.MessageViewHolder vh = (MessageListAdapter.MessageViewHolder) holder;
                vh.messageView.releaseImages();
            }
        }
        super.onDetachedFromWindow();
    }
}
