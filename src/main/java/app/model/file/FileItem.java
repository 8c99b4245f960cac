/*
 * Tree item for a file that is backed either by a cached document or, when document is null, by a
 * zip header, and that reports the file view type so FileAdapter draws it. The public fields are
 * set by the constructors or directly by callers, and the three constructors differ only in which
 * of name, description and directory they fill. The private selected flag is kept apart from the
 * inherited checked flag, and FileAdapter hides the arrow and checkbox of selected items.
 */
package app.model.file;

import androidx.documentfile.provider.CachedDocumentFile;

import app.storage.ViewTypes;

import tree.ItemType;

import net.lingala.zip4j.model.AbstractFileHeader;

public class FileItem
        extends SelectableItem
        implements ItemType
{
    public AbstractFileHeader zipHeader;

    public CachedDocumentFile cachedDocument;
    public CachedDocumentFile document;
    public String name;
    public String description;
    public boolean directory = false;
    public String extraPath;
    private boolean selected = false;

    public FileItem(CachedDocumentFile file)
    {
        super();
        this.document = file;
        name = file.getName();
    }

    @Override
    public int getItemType()
    {
        return ViewTypes.FILE;
    }

    public long getLastModified()
    {
        // Without a document the item comes from a zip archive
        if (document == null) return zipHeader.getLastModifiedTime();
        return document.lastModified();
    }

    /**
     * Items with no document, such as zip-backed ones, give null here.
     */
    public String getUriString()
    {
        if (document != null) return document.getUri().toString();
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

    /**
     * Unlike the single-argument constructor, the name is taken from the caller rather than from
     * the document, so the document may be null.
     */
    public FileItem(CachedDocumentFile file, String name, String description)
    {
        super();
        this.document = file;
        this.name = name;
        this.description = description;
    }

    public FileItem(CachedDocumentFile file, String name, String description, boolean dir)
    {
        super();
        this.document = file;
        this.name = name;
        this.description = description;
        this.directory = dir;
    }
}
