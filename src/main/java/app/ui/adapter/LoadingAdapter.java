/*
 * Binds folder tree nodes to rows of the folder view type: it tints the progress spinner, turns
 * the arrow, shows the folder name shortened by extractFileName and toggles a loading view. While
 * a folder is loading or selected, its arrow and checkbox are hidden. Otherwise the checkbox
 * always appears, unlike FileAdapter, which also checks the checkable flag. Check changes cascade
 * as in FileAdapter: the node and every descendant take the new state, unchecking clears every
 * ancestor, and each change goes to the optional CheckListener. After that the TreeAdapter given
 * to setListener redraws everything.
 */
package app.ui.adapter;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.file.FolderItem;
import app.model.file.SelectableItem;
import res.Ids;
import app.storage.ViewTypes;

import listener.CheckListener;

import java.util.List;

import tree.RecyclerBaseAdapter;
import tree.TreeAdapter;
import tree.TreeNode;

public class LoadingAdapter
        extends RecyclerBaseAdapter<LoadingAdapter.LoadingHolder>
{
    private TreeAdapter listener;
    private CheckListener checkListener;

    @Override
    public int getItemViewType()
    {
        return ViewTypes.FOLDER;
    }

    @Override
    public void bindViewHolder(LoadingAdapter.LoadingHolder holder, int pos, TreeNode node)
    {
        // Tints the indeterminate spinner with the platform tab indicator text color; SRC_IN
        // colors only the drawable's opaque pixels.
        holder.progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.tab_indicator_text), PorterDuff.Mode.SRC_IN);

        holder.getArrow().setRotation(0);
        // Expanded folders turn the arrow 90 degrees, collapsed ones stay at 0.
        int rotationAngle = node.isExpanded() ? 90 : 0;
        holder.getArrow().setRotation(rotationAngle);

        FolderItem item = (FolderItem) node.getItem();
        SelectableItem checkItem = (SelectableItem) node.getItem();
        // The name passes through extractFileName, so a folder named a.b shows as a.
        holder.nameView.setText(extractFileName(item.getName()));
        // Removing the handler before setChecked keeps a recycled row from starting a cascade for
        // its previous node.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.loadingView.setVisibility(item.loading ? View.VISIBLE : View.GONE);
        // Loading or selected folders keep their row space (INVISIBLE) but show neither arrow nor
        // checkbox.
        if (item.isSelected() || item.loading)
        {
            holder.getArrow().setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.getArrow().setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);

            // The stored state is restored while no handler is attached, so it triggers no
            // cascade.
            holder.checkBox.setChecked(checkItem.checked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked)
                {
                    SelectableItem item = (SelectableItem) node.getItem();
                    item.checked = checked;
                    if (checkListener != null)
                        checkListener.onCheckChanged(node, checked);
                    // Unchecking a node also unchecks all of its ancestors
                    if (!checked)
                    {
                        TreeNode parent = node.getParent();
                        // The walk ends at the root, whose parent is null; each ancestor is
                        // cleared and reported.
                        while (parent != null)
                        {
                            item = (SelectableItem) parent.getItem();
                            item.checked = false;
                            if (checkListener != null)
                                checkListener.onCheckChanged(parent, false);
                            parent = parent.getParent();
                        }
                    }
                    // Descendants follow in both directions, e.g. checking a folder with one
                    // subfolder holding two files checks all four nodes.
                    checkChildren(node, checked);
                    // Redraws the whole tree so that rows changed by the cascade, not only this
                    // one, show their new state.
                    listener.notifyDataSetChanged();
                }

                // Applies the check state to all descendants
                private void checkChildren(TreeNode parent, boolean check)
                {
                    if (!parent.isLeaf())
                    {
                        List<TreeNode> children = parent.getChildren();
                        for (TreeNode children1 : children)
                        {
                            SelectableItem checkItem = (SelectableItem) children1.getItem();
                            checkItem.checked = check;
                            if (checkListener != null)
                                checkListener.onCheckChanged(children1, check);
                            checkChildren(children1, check);
                        }
                    }
                }
            });
        }

    }

    // Returns the last path segment without its extension
    public String extractFileName(String value)
    {
        // Trailing slashes are stripped before the last segment is taken, e.g. "a/b.c/" becomes
        // "a/b.c", then "b.c", then "b"; an input of only slashes ends up empty.
        if (value.contains("/"))
        {
            while (value.endsWith("/"))
                value = value.substring(0, value.length() - 1);
            if (value.contains("/"))
                value = value.substring(value.lastIndexOf("/") + 1);
        }
        // Cuts at the first dot, so "x.tar.gz" yields "x".
        if (value.contains("."))
            value = value.substring(0, value.indexOf("."));

        return value;
    }

    @Override
    public LoadingAdapter.LoadingHolder createViewHolder(View v)
    {
        return new LoadingAdapter.LoadingHolder(v);
    }

    public void setListener(TreeAdapter listener)
    {
        this.listener = listener;
    }

    public void setCheckListener(CheckListener checkListener)
    {
        this.checkListener = checkListener;
    }

    public static class LoadingHolder
            extends RecyclerBaseAdapter.BaseHolder
    {
        private View arrow;
        private TextView nameView;
        public ProgressBar progress;
        public final CheckBox checkBox;
        public View loadingView;

        /**
         * Besides the arrow, name, progress and checkbox views, it also finds the loading view by
         * id.
         */
        public LoadingHolder(View view)
        {
            super(view);
            arrow = view.findViewById(Ids.arrow);
            nameView = (TextView) view.findViewById(Ids.name);
            progress = (ProgressBar) view.findViewById(Ids.progress);
            checkBox = (CheckBox) view.findViewById(Ids.checkBox);
            loadingView = view.findViewById(Ids.loading);
        }

        public View getArrow()
        {
            return arrow;
        }
    }
}
