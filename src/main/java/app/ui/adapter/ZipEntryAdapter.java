/*
 * Binds zip-entry nodes to rows that show the entry name shortened by extractFileName, a zip label
 * for names ending in zip, and a checkbox. Unlike the file and folder adapters it has no arrow,
 * and its check handler does not cascade to children. Checking updates only the node, while
 * unchecking also clears and refreshes every ancestor, and each change is reported to the optional
 * CheckListener. Rows are redrawn one node at a time through refreshNode on the TreeAdapter from
 * setListener, which has to be set before any checkbox is toggled.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.model.file.SelectableItem;
import app.model.file.ZipEntryItem;
import res.Ids;
import res.Strings;
import app.storage.ViewTypes;

import listener.CheckListener;

import info.androidhive.fontawesome.FontTextView;

import tree.RecyclerBaseAdapter;
import tree.TreeAdapter;
import tree.TreeNode;

public class ZipEntryAdapter
        extends RecyclerBaseAdapter<ZipEntryAdapter.ZipHolder>
{
    private TreeAdapter listener;
    private CheckListener checkListener;

    @Override
    public int getItemViewType()
    {
        return ViewTypes.ZIP_ENTRY;
    }

    @Override
    public void bindViewHolder(ZipEntryAdapter.ZipHolder holder, int pos, TreeNode node)
    {
        ZipEntryItem item = (ZipEntryItem) node.getItem();
        // For example, an entry "docs/readme.txt" shows as "readme".
        holder.nameView.setText(extractFileName(item.name));
        SelectableItem checkItem = (SelectableItem) node.getItem();
        holder.checkBox.setOnCheckedChangeListener(null);
        // Matches any name ending in the letters zip, e.g. "a.zip". Other rows get an empty
        // description so a recycled row drops the old label.
        if (item.name.endsWith("zip"))
        {
            holder.descriptionView.setText(Strings.ZIP_LABEL);
        }
        else
        {
            holder.descriptionView.setText("");
        }

        // setChecked runs with no handler attached, so restoring the state reports nothing.
        holder.checkBox.setChecked(checkItem.checked);
        // The node travels in the checkbox tag and is read back in the handler, so the handler
        // acts on the node the row was last bound to.
        holder.checkBox.setTag(node);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean checked)
            {
                TreeNode newNode = (TreeNode) buttonView.getTag();
                SelectableItem item = (SelectableItem) newNode.getItem();
                item.checked = checked;
                if (checkListener != null)
                    checkListener.onCheckChanged(newNode, checked);
                // Unchecking a node also unchecks all of its ancestors
                if (!checked)
                {
                    TreeNode parent = newNode.getParent();
                    // Climbs to the root, whose parent is null, clearing each ancestor and
                    // refreshing its row before reporting it.
                    while (parent != null)
                    {
                        item = (SelectableItem) parent.getItem();
                        item.checked = false;
                        listener.refreshNode(parent);

                        if (checkListener != null)
                            checkListener.onCheckChanged(parent, false);

                        parent = parent.getParent();
                    }
                }
                // Last, the toggled row itself is refreshed; its descendants keep their own state.
                listener.refreshNode(newNode);
            }
        });
    }

    // Returns the last path segment without its extension
    public String extractFileName(String value)
    {
        // Same reduction as in LoadingAdapter: "dir/" gives "dir", "a/b.tar.gz" gives "b", and "/"
        // gives an empty string.
        if (value.contains("/"))
        {
            while (value.endsWith("/"))
                value = value.substring(0, value.length() - 1);
            if (value.contains("/"))
                value = value.substring(value.lastIndexOf("/") + 1);
        }
        if (value.contains("."))
            value = value.substring(0, value.indexOf("."));

        return value;
    }

    @Override
    public ZipEntryAdapter.ZipHolder createViewHolder(View v)
    {
        return new ZipEntryAdapter.ZipHolder(v);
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
     * ZipHolder is an inner, non-static class, so every holder keeps a reference to its adapter.
     */
    public class ZipHolder
            extends RecyclerBaseAdapter.BaseHolder
    {
        public TextView nameView;
        public FontTextView descriptionView;
        public final CheckBox checkBox;

        public ZipHolder(View view)
        {
            super(view);
            nameView = (TextView) view.findViewById(Ids.name);
            checkBox = (CheckBox) view.findViewById(Ids.checkBox);
            descriptionView = (FontTextView) view.findViewById(Ids.description);
        }
    }
}
