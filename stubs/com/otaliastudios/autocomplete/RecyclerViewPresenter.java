/*
 * Stand-in for com.otaliastudios.autocomplete.RecyclerViewPresenter (otaliastudios Autocomplete,
 * not served by any registry): the popup's content, an androidx RecyclerView whose adapter the
 * subclass makes. The subclass filters in onQuery and reports a picked item with dispatchClick.
 */
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewPresenter<T> {

    /** The popup's size in px or as ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT. */
    public static class PopupDimensions {
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    interface ClickListener<T> {
        void onClick(T item);
    }

    private final Context context;
    private RecyclerView recycler;
    private ClickListener<T> clickListener;

    public RecyclerViewPresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected RecyclerView getRecyclerView() {
        return recycler;
    }

    @NonNull
    protected PopupDimensions getPopupDimensions() {
        return new PopupDimensions();
    }

    /** Called once, after the RecyclerView exists. */
    protected abstract RecyclerView.Adapter instantiateAdapter();

    /** The text to filter by; null or empty means everything. */
    protected abstract void onQuery(@Nullable CharSequence query);

    protected final void dispatchClick(T item) {
        if (clickListener != null) clickListener.onClick(item);
    }

    void setClickListener(ClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    View getView() {
        if (recycler == null) {
            recycler = new RecyclerView(context);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(instantiateAdapter());
        }
        return recycler;
    }
}
