/*
 * Flattens a tree of TreeNode into the visible list that RecyclerView shows, and hands each row to
 * the RecyclerBaseAdapter whose view type matches. The visible list is rebuilt in full whenever
 * the tree or its expansion changes, and then the whole list is redrawn; positions are indices
 * into that list. A row's view type is the layout resource its item returns, which both picks the
 * adapter and is inflated. The selected node is marked with setActivated on bind, and the click
 * listener set on bind toggles expansion once the ClickCallback has had its turn.
 */
package tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a list: the roots, and below each expanded node its children. Each row is
 * bound by the RecyclerBaseAdapter of its item's view type. A tap goes to the ClickCallback
 * first; if it does not consume it, a node with children opens or closes.
 */
public class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, kept by reference; addRoot adds to it, so the caller sees the new root
     * too.
     */
    private final List<TreeNode> roots;
    /**
     * Copied, so later changes to the list that was passed in do not reach this adapter.
     */
    private final List<RecyclerBaseAdapter> adapters;
    /**
     * Nodes in display order: a node, then, if it is expanded, its children in the same way. For
     * example, roots A (expanded, with children B and C) and D give A, B, C, D at positions 0 to
     * 3.
     */
    private final List<TreeNode> visible = new ArrayList<>();
    private TreeNode selected;
    private ClickCallback clickCallback;

    public interface ClickCallback {
        /**
         * Returns true when the tap is handled and the node must not open or close.
         */
        boolean onItemClick(TreeNode node, RecyclerView.ViewHolder holder);

        void onExpandChanged(boolean isExpanding, RecyclerView.ViewHolder holder);
    }

    public TreeAdapter(List<TreeNode> roots, List<? extends RecyclerBaseAdapter> adapters, boolean checkable) {
        this.roots = roots;
        this.adapters = new ArrayList<>(adapters);
        // Every row adapter gets the same checkable flag.
        for (RecyclerBaseAdapter adapter : this.adapters) {
            adapter.checkable = checkable;
        }
        // rebuild runs before any RecyclerView call, so getItemCount is correct from the start.
        rebuild();
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void addRoot(TreeNode node) {
        roots.add(node);
        refresh(node);
    }

    /**
     * Opens the node and every node above it, so its children are shown.
     */
    public void reveal(TreeNode node) {
        for (TreeNode n = node; n != null; n = n.getParent()) {
            n.expand();
        }
        refresh(node);
    }

    public void select(TreeNode node) {
        selected = node;
        // The whole list is redrawn because the position of the previously selected row is not
        // kept.
        notifyDataSetChanged();
    }

    public TreeNode getSelected() {
        return selected;
    }

    /**
     * Lays the list out again after the node's children changed.
     */
    public void refresh(TreeNode node) {
        // The whole visible list is rebuilt from the roots, whichever node is passed.
        rebuild();
        notifyDataSetChanged();
    }

    /**
     * Redraws the node's own row.
     */
    public void refreshNode(TreeNode node) {
        int position = positionOf(node);
        // A node inside a collapsed branch has position -1 and is not redrawn.
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public int positionOf(TreeNode node) {
        // indexOf compares with equals, which TreeNode does not override, so this finds the same
        // object; the lookup is linear in the number of visible rows.
        return visible.indexOf(node);
    }

    private void rebuild() {
        visible.clear();
        addVisible(roots);
    }

    private void addVisible(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            visible.add(node);
            if (node.isExpanded()) {
                addVisible(node.getChildren());
            }
        }
    }

    /**
     * A linear search over the row adapters; a view type with no adapter throws, so every layout
     * an ItemType returns needs a matching adapter.
     */
    private RecyclerBaseAdapter adapterFor(int viewType) {
        for (RecyclerBaseAdapter adapter : adapters) {
            if (adapter.getItemViewType() == viewType) {
                return adapter;
            }
        }
        throw new IllegalStateException("no adapter for view type " + viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return visible.get(position).getItem().getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id; the view is inflated without attaching it to parent,
        // because RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return adapterFor(viewType).createViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final TreeNode node = visible.get(position);
        // Set on every bind, so a recycled view that last showed the selected row is cleared.
        holder.itemView.setActivated(node == selected);
        adapterFor(holder.getItemViewType()).bindViewHolder((RecyclerBaseAdapter.BaseHolder) holder, position, node);
        // The listener captures the node from this bind, and each rebind replaces the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A callback that returns true stops the toggle below.
                if (clickCallback != null && clickCallback.onItemClick(node, holder)) {
                    return;
                }
                // A leaf has no children to show, so the tap does nothing more.
                if (node.isLeaf()) {
                    return;
                }
                if (node.isExpanded()) {
                    node.collapse();
                } else {
                    node.expand();
                }
                refresh(node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }
}
