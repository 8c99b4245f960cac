/*
 * Each subclass pairs one layout with holder creation and binding. TreeAdapter finds the subclass
 * by getItemViewType, creates holders with createViewHolder and passes those holders back to
 * bindViewHolder.
 */
package tree;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds the rows of one view type (a layout resource) for TreeAdapter.
 */
public abstract class RecyclerBaseAdapter<VH extends RecyclerBaseAdapter.BaseHolder> {
    /**
     * Whether rows show their checkbox; TreeAdapter sets it.
     */
    public boolean checkable;

    public abstract int getItemViewType();

    public abstract void bindViewHolder(VH holder, int position, TreeNode node);

    public abstract VH createViewHolder(View view);

    public static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }
}
