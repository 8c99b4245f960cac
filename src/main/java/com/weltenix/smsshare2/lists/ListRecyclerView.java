/*
 * Base class for vertical lists backed by a List that subclasses return from getItems, inflating
 * rows from getItemLayoutResId and binding them through bindItemView. Adapter notifications are
 * relayed to a ListDataChangeListener, row clicks resolve the tagged item to onItemClick, and
 * subclasses report row actions through notifyItemInteraction. When getDragItemResId names a
 * handle, a DragSortHelper lets rows be dragged by swapping items in the backing list. A
 * NestedScrollViewEx, if set, is told when a drag starts and ends.
 */
package com.weltenix.smsshare2.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.util.DragSortHelper;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.weltenix.smsshare2.widgets.NestedScrollViewEx;

import java.util.Collections;
import java.util.List;

public abstract class ListRecyclerView<T> extends RecyclerView {
    private ItemInteractionListener itemInteractionListener;
    private ListDataChangeListener listDataListener;
    private DragSortHelper dragHelper;
    private NestedScrollViewEx nestedScroller;

    public ListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // setupList runs during construction, before subclass field initializers, so overrides
        // must not rely on initialized fields of their own class.
        setupList(context);
    }

    /**
     * Every change variant becomes onDataChanged, and inserts and removals report only
     * positionStart, dropping itemCount.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if(listDataListener != null)
                listDataListener.onDataChanged(ListRecyclerView.this);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);

            if(listDataListener != null)
                listDataListener.onDataChanged(ListRecyclerView.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);

            if(listDataListener != null)
                listDataListener.onItemInserted(ListRecyclerView.this, positionStart);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);

            if(listDataListener != null)
                listDataListener.onItemMoved(ListRecyclerView.this, fromPosition, toPosition);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);

            if(listDataListener != null)
                listDataListener.onItemRemoved(ListRecyclerView.this, positionStart);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);

            if(listDataListener != null)
                listDataListener.onDataChanged(ListRecyclerView.this);
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the item set in onBindViewHolder. indexOf matches by equals, so with
            // duplicate items the first match's position is reported.
            final T item = (T) view.getTag();
            final int position = getItems().indexOf(item);

            onItemClick(view, item, position);
        }
    };

    private void syncDragWithScroller() {
        // Wiring needs both helpers. It is tried from setupList and from setNestedScroller, so the
        // scroller can be set after construction.
        if(nestedScroller == null || dragHelper == null)
            return;

        dragHelper.setDragStateListener(new DragSortHelper.DragStateListener() {
            @Override
            public void onDragEnded() {
                nestedScroller.setIsDraggingItem(false);
            }

            @Override
            public void onDragStarted() {
                nestedScroller.setIsDraggingItem(true);
            }
        });
    }

    protected int getItemLayoutResId() {
        // Subclasses override this to supply the row layout inflated by createItemView.
        return -1;
    }

    protected int getDragItemResId() {
        // -1 means no drag handle, which leaves drag sorting off in setupList.
        return -1;
    }

    protected abstract List<T> getItems();
    /**
     * Called on every bind, unlike initItemView, which runs once per created row view.
     */
    protected abstract void bindItemView(View itemView, T item, int position);

    protected void initItemView(View itemView) {}

    protected void onItemClick(View itemView, T item, int position) {}

    /**
     * Return false to skip the ListDividerDecoration added in setupList.
     */
    protected boolean usesDivider() {
        return true;
    }

    protected View createItemView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getItemLayoutResId(), parent, false);
        initItemView(view);
        return view;
    }

    protected void setupList(Context context) {
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        if(usesDivider())
            addItemDecoration(new ListDividerDecoration(getContext()));
        setItemAnimator(new DefaultItemAnimator());
        final Adapter adapter = new ListAdapter();
        // The observer is registered before setAdapter so the listener hears every later
        // notification.
        adapter.registerAdapterDataObserver(adapterObserver);
        setAdapter(adapter);

        final int dragId = getDragItemResId();
        if(dragId != -1) {
            dragHelper = new DragSortHelper();
            dragHelper.setDragHandleId(dragId);
            dragHelper.setDragMoveListener(new DragSortHelper.DragMoveListener() {
                @Override
                public void onMove(int fromPosition, int toPosition) {
                    // Items are swapped rather than moved. The full notifyDataSetChanged makes the
                    // observer send onDataChanged in addition to the onItemMoved sent below.
                    Collections.swap(getItems(), fromPosition, toPosition);
                    getAdapter().notifyDataSetChanged();

                    if(listDataListener != null)
                        listDataListener.onItemMoved(ListRecyclerView.this, fromPosition, toPosition);
                }
            });

            // The helper serves as decoration, touch listener and scroll listener together.
            addItemDecoration(dragHelper);
            addOnItemTouchListener(dragHelper);
            syncDragWithScroller();
            addOnScrollListener(dragHelper.getScrollListener());
        }
    }

    protected void notifyItemInteraction(int requestCode, Object data) {
        if(itemInteractionListener != null)
            itemInteractionListener.onItemInteraction(requestCode, data, this);
    }

    public void setItemInteractionListener(ItemInteractionListener listener) {
        itemInteractionListener = listener;
    }

    public void setListDataChangeListener(ListDataChangeListener listener) {
        listDataListener = listener;
    }

    public void setNestedScroller(NestedScrollViewEx nestedScroller) {
        this.nestedScroller = nestedScroller;
        syncDragWithScroller();
    }

    private class ListAdapter extends Adapter<ListAdapter.ItemViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
            final T item = getItems().get(position);
            // Tagging before binding lets itemClickListener find the item of the clicked row.
            holder.itemView.setTag(item);
            bindItemView(holder.itemView, item, position);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            final View view = createItemView(LayoutInflater.from(viewGroup.getContext()), viewGroup);
            // One shared listener serves every row and finds the item through the view tag.
            view.setOnClickListener(itemClickListener);

            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count is read from getItems on each call, so the backing list must be changed
            // only alongside an adapter notification.
            return getItems().size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    public interface ItemInteractionListener {
        /**
         * requestCode identifies the action, such as the DataColsList edit request, and data
         * carries its argument.
         */
        void onItemInteraction(int requestCode, Object data, RecyclerView view);
    }

    public interface ListDataChangeListener {
        void onItemInserted(RecyclerView view, int position);
        void onItemRemoved(RecyclerView view, int position);
        void onItemMoved(RecyclerView view, int fromPosition, int toPosition);
        void onDataChanged(RecyclerView view);
    }
}
