/*
 * Binds file tree nodes to rows of the file view type: it turns the expand arrow, shows name and
 * description, and wires a checkbox whose changes cascade through the tree. Checking a row sets
 * the inherited checked flag on its node and on every descendant. Unchecking also clears every
 * ancestor, and each changed node is reported to the optional CheckListener. After a cascade the
 * TreeAdapter given to setListener redraws everything, so setListener has to be called before any
 * checkbox is toggled. The inherited checkable flag decides whether checkboxes appear at all.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.file.FileItem;
import app.model.file.SelectableItem;
import res.Ids;
import res.Strings;
import app.storage.ViewTypes;

import listener.CheckListener;

import info.androidhive.fontawesome.FontTextView;

import java.util.List;

import tree.RecyclerBaseAdapter;
import tree.TreeAdapter;
import tree.TreeNode;

public class FileAdapter
        extends RecyclerBaseAdapter<FileAdapter.FileHolder>
{
    private TreeAdapter listener;
    private CheckListener checkListener;

    @Override
    public int getItemViewType()
    {
        return ViewTypes.FILE;
    }

    @Override
    public void bindViewHolder(FileAdapter.FileHolder holder, int pos, TreeNode node)
    {
        holder.getArrow().setRotation(0);
        // Expanded nodes show the arrow turned 90 degrees, collapsed ones at 0.
        int rotationAngle = node.isExpanded() ? 90 : 0;
        holder.getArrow().setRotation(rotationAngle);

        // The node's item has to be a FileItem; the same object is read again as a SelectableItem
        // for its checked flag.
        FileItem item = (FileItem) node.getItem();
        SelectableItem checkItem = (SelectableItem) node.getItem();
        holder.nameView.setText(item.name);
        Context context = holder.descriptionView.getContext();
        // A null or empty description falls back to the default string resource.
        holder.descriptionView.setText(TextUtils.isEmpty(item.description) ? context.getString(Strings.DEFAULT_DESCRIPTION) : item.description);
        // Detaching the old handler before setChecked keeps a recycled row from firing a cascade
        // for the node it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Selected items keep the row layout, because INVISIBLE still takes space, but show
        // neither arrow nor checkbox.
        if (item.isSelected())
        {
            holder.getArrow().setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.getArrow().setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            if (checkable)
            {
                holder.checkBox.setChecked(checkItem.checked);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked)
                    {
                        // Uses the node captured at bind time, which is safe because each bind
                        // replaces this handler.
                        SelectableItem item = (SelectableItem) node.getItem();
                        item.checked = checked;
                        if (checkListener != null)
                            checkListener.onCheckChanged(node, checked);
                        // Unchecking a node also unchecks all of its ancestors
                        if (!checked)
                        {
                            TreeNode parent = node.getParent();
                            // The walk stops at the root, whose parent is null, clearing and
                            // reporting every ancestor on the way.
                            while (parent != null)
                            {
                                item = (SelectableItem) parent.getItem();
                                item.checked = false;
                                if (checkListener != null)
                                    checkListener.onCheckChanged(parent, false);
                                parent = parent.getParent();
                            }
                        }
                        // Descendants take the new state in both directions, e.g. unchecking a
                        // folder that holds two files clears the folder, its ancestors and both
                        // files.
                        checkChildren(node, checked);
                        // A full redraw is needed because the changed ancestor and descendant rows
                        // are not the row being bound.
                        listener.notifyDataSetChanged();
                    }

                    // Applies the check state to all descendants
                    private void checkChildren(TreeNode parent, boolean check)
                    {
                        // Leaves end the recursion, so its depth equals the height of the subtree.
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

    }

    @Override
    public FileAdapter.FileHolder createViewHolder(View v)
    {
        return new FileAdapter.FileHolder(v);
    }

    public void setListener(TreeAdapter listener)
    {
        this.listener = listener;
    }

    public void setCheckListener(CheckListener checkListener)
    {
        this.checkListener = checkListener;
    }

    /**
     * Looks up the row's views by resource id once per holder; the description view has to be a
     * FontTextView.
     */
    public static class FileHolder
            extends RecyclerBaseAdapter.BaseHolder
    {
        private View arrow;
        private TextView nameView;
        public FontTextView descriptionView;
        public ProgressBar progress;
        public final CheckBox checkBox;

        public FileHolder(View view)
        {
            super(view);
            arrow = view.findViewById(Ids.arrow);
            nameView = (TextView) view.findViewById(Ids.name);
            progress = (ProgressBar) view.findViewById(Ids.progress);
            checkBox = (CheckBox) view.findViewById(Ids.checkBox);
            descriptionView = (FontTextView) view.findViewById(Ids.description);
        }

        public View getArrow()
        {
            return arrow;
        }
    }
}
