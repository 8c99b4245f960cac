/*
 * Tree item for an entry inside a zip archive or for a plain document, drawn by ZipEntryAdapter
 * under the zip-entry view type. The header constructor keeps the archive document in
 * cachedDocument along with the entry name. The single-argument constructor wraps a plain document
 * and takes its name from that document. getLastModified tries the zip header first, then the
 * document, and otherwise returns 0.
 */
package app.model.file;

import androidx.documentfile.provider.CachedDocumentFile;

import app.storage.ViewTypes;

import tree.ItemType;

import net.lingala.zip4j.model.AbstractFileHeader;

public class ZipEntryItem
        extends SelectableItem
        implements ItemType
{
    public AbstractFileHeader zipHeader;

    public CachedDocumentFile cachedDocument;
    public CachedDocumentFile document;
    public String name;
    public String label;

    public ZipEntryItem(CachedDocumentFile file, AbstractFileHeader zipHeader, String name)
    {
        super();
        this.zipHeader = zipHeader;
        this.cachedDocument = file;
        this.name = name;
    }

    @Override
    public int getItemType()
    {
        return ViewTypes.ZIP_ENTRY;
    }

    public long getLastModified()
    {
        if (zipHeader != null) return zipHeader.getLastModifiedTime();
        if (document != null) return document.lastModified();

        return 0;
    }

    /**
     * Only document is consulted, so items built with a header or a name get null.
     */
    public String getUriString()
    {
        if (document != null) return document.getUri().toString();
        return null;
    }

    public ZipEntryItem(CachedDocumentFile file)
    {
        super();
        this.document = file;
        this.cachedDocument = null;
        this.zipHeader = null;
        name = file.getName();
    }

    /**
     * Leaves zipHeader and document null, so getLastModified returns 0 and getUriString returns
     * null.
     */
    public ZipEntryItem(CachedDocumentFile file, String name)
    {
        super();
        this.cachedDocument = file;
        this.name = name;
    }
}
