/*
 * Base for a rounded dialog whose content is a vertical RecyclerView listing items that a subclass
 * loads and binds. createContentView loads the items once and builds the adapter and the list. The
 * adapter inflates rows through inflateItemView and binds them by position. Each row stores its
 * position as a tag, which the shared click handler reads to find the item and pass it to
 * onItemClicked. That method forwards it to a listener found on attach from the parent fragment or
 * the host context.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.util.ListDividerDecoration;

import java.util.List;

public abstract class RecyclerListDialog<T> extends RoundCornersDialog {

    protected abstract List<T> loadItems();

    protected abstract void bindItem(View itemView, T item);

    /**
     * inflateItemView passes this value straight to inflate, so subclasses override it with a real
     * layout unless they override inflateItemView itself.
     */
    protected int getItemLayoutId() {
        return -1;
    }

    protected void onItemViewCreated(View itemView) {   }

    protected void onItemClicked(View itemView, T item, int position) {
        if(listener != null) {
            listener.onItemClick(this, item, itemView, position);
        }
    }

    protected boolean hasItemDecoration() {
        return true;
    }

    /** Private Members */
    private ItemAdapter adapter;
    private List<T> items;

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder, and items is the list
            // loaded in createContentView.
            int position = (int)view.getTag();
            T item = items.get(position);
            onItemClicked(view, item, position);
        }
    };

    protected View inflateItemView(LayoutInflater inflater, ViewGroup container) {
        View itemView = inflater.inflate(getItemLayoutId(), container, false);
        onItemViewCreated(itemView);
        return itemView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        // items is assigned before the adapter is attached because getItemCount and binding read
        // it. loadItems runs here, on the calling thread.
        items = loadItems();
        adapter = new ItemAdapter();
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        recyclerView.setAdapter(adapter);
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if(hasItemDecoration()) {
            ListDividerDecoration decoration = new ListDividerDecoration(getContext());
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
        public class ItemHolder extends RecyclerView.ViewHolder {
            public ItemHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The tag is rewritten on every bind so that a recycled view reports its current
            // position to the click handler.
            holder.itemView.setTag(position);
            RecyclerListDialog.this.bindItem(holder.itemView, items.get(position));
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflateItemView(inflater, parent);
            // One shared click handler serves every row.
            itemView.setOnClickListener(clickHandler);
            return new ItemHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** Callback */
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(RecyclerListDialog dialog, Object item, View itemView, int position);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment listener takes precedence over the host context. If neither implements
        // the interface, listener stays null and clicks reach only onItemClicked.
        if(getParentFragment() != null && getParentFragment() instanceof OnItemClickListener) {
            listener = (OnItemClickListener)getParentFragment();
        } else if(context instanceof OnItemClickListener) {
            listener = (OnItemClickListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to the host after detaching.
        listener = null;
    }
}
