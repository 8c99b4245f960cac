/*
 * Tree item for a folder backed by a cached document, drawn by LoadingAdapter under the folder
 * view type. While the loading flag is set, LoadingAdapter shows a progress view and hides the
 * arrow and checkbox. The selected flag hides them as well and is kept apart from the inherited
 * checked flag.
 */
package app.model.file;

import androidx.documentfile.provider.CachedDocumentFile;

import app.storage.ViewTypes;

import tree.ItemType;

public class FolderItem
        extends SelectableItem
        implements ItemType
{
    public boolean loading = false;

    public CachedDocumentFile document;
    public String title;
    private boolean selected = false;

    public FolderItem(CachedDocumentFile file)
    {
        super();
        this.document = file;
    }

    @Override
    public int getItemType()
    {
        return ViewTypes.FOLDER;
    }

    public long getLastModified()
    {
        // With no document, last-modified falls back to 0 and the name to null.
        if (document != null) return document.lastModified();
        return 0;
    }

    public String getName()
    {
        if (document != null) return document.getName();
        return null;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
