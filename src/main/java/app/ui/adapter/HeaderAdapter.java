/*
 * Adapter for rows of the basic view type that creates a holder around the inflated view but binds
 * no data, so those rows show what their layout holds. Unlike the other adapters it wires no
 * checkbox and keeps no check listener.
 */
package app.ui.adapter;

import android.view.View;

import app.storage.ViewTypes;

import tree.RecyclerBaseAdapter;
import tree.TreeAdapter;
import tree.TreeNode;

public class HeaderAdapter
        extends RecyclerBaseAdapter<HeaderAdapter.HeaderHolder>
{
    private TreeAdapter listener;

    public static class HeaderHolder
            extends RecyclerBaseAdapter.BaseHolder
    {
        public HeaderHolder(View view)
        {
            super(view);
        }
    }

    @Override
    public int getItemViewType()
    {
        return ViewTypes.BASIC;
    }

    @Override
    public void bindViewHolder(HeaderAdapter.HeaderHolder holder, int pos, TreeNode node)
    {

    }

    @Override
    public HeaderAdapter.HeaderHolder createViewHolder(View v)
    {
        return new HeaderAdapter.HeaderHolder(v);
    }

    public void setListener(TreeAdapter listener)
    {
        this.listener = listener;
    }
}
