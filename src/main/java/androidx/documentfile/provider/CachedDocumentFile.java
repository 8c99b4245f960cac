/*
 * Wraps a DocumentFile and keeps each answer in a nullable field the first time it is asked, so
 * null (or the unresolved flag) means the value has not been read yet. Children made by listFiles,
 * createFile and createDirectory get this object as their parent through the private constructor.
 * That link lets deleting or renaming a child clear this folder's remembered listing. A parent
 * found later through getParentFile is wrapped once and kept. Permission, virtual and URI queries
 * always go to the wrapped document.
 */
package androidx.documentfile.provider;

import android.net.Uri;

import java.io.File;

/**
 * The project's own DocumentFile that wraps another one and remembers what it has read of it
 * (name, type, kind, size, date, existence, children), so a file tree can be walked and redrawn
 * without querying the provider again for every call. Changes made through this object (create,
 * delete, rename) drop what it remembered. It sits in this package because DocumentFile's
 * constructor is package-private.
 */
public class CachedDocumentFile extends DocumentFile {

    /**
     * The wrapped document; every query not yet cached and every change is passed to it.
     */
    private final DocumentFile file;
    /**
     * Kept apart from parent because a null parent is a valid resolved answer; without the flag a
     * root would be looked up again on every call.
     */
    private boolean parentResolved;
    private CachedDocumentFile parent;

    private String name;
    private String type;
    /**
     * Boxed types so that null means "not read yet", which a cached false or 0 could not express.
     */
    private Boolean directory;
    private Boolean isFile;
    private Boolean exists;
    private Long lastModified;
    private Long length;
    private CachedDocumentFile[] children;

    public CachedDocumentFile(DocumentFile file) {
        // The superclass gets no parent here; getParentFile is overridden and resolves it on its
        // first call instead.
        super(null);
        this.file = file;
    }

    /**
     * Used for children this object lists or creates, so their parent is known up front and never
     * looked up.
     */
    private CachedDocumentFile(CachedDocumentFile parent, DocumentFile file) {
        super(parent);
        this.file = file;
        this.parent = parent;
        this.parentResolved = true;
    }

    /**
     * The wrapped document's parent; for a plain file with none, the folder that holds it.
     */
    @Override
    public CachedDocumentFile getParentFile() {
        if (!parentResolved) {
            parentResolved = true;
            DocumentFile p = file.getParentFile();
            // When the wrapped document reports no parent and has a file: URI, the folder is taken
            // from the path instead, e.g. /x/y/a.txt gives /x/y; the file system root has no
            // parent and stays null.
            if (p == null && "file".equals(file.getUri().getScheme())) {
                File dir = new File(file.getUri().getPath()).getParentFile();
                if (dir != null) p = DocumentFile.fromFile(dir);
            }
            // An object that is already a CachedDocumentFile is reused rather than wrapped a
            // second time.
            parent = p == null ? null : (p instanceof CachedDocumentFile ? (CachedDocumentFile) p : new CachedDocumentFile(p));
        }
        return parent;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
        // The listing is dropped before the create, so the next listFiles lists the folder again
        // whether or not creation succeeds.
        children = null;
        DocumentFile created = file.createFile(mimeType, displayName);
        return created == null ? null : new CachedDocumentFile(this, created);
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
        children = null;
        DocumentFile created = file.createDirectory(displayName);
        return created == null ? null : new CachedDocumentFile(this, created);
    }

    @Override
    public Uri getUri() {
        return file.getUri();
    }

    @Override
    public String getName() {
        if (name == null) name = file.getName();
        return name;
    }

    @Override
    public String getType() {
        if (type == null) type = file.getType();
        return type;
    }

    @Override
    public boolean isDirectory() {
        if (directory == null) directory = file.isDirectory();
        return directory;
    }

    @Override
    public boolean isFile() {
        if (isFile == null) isFile = file.isFile();
        return isFile;
    }

    @Override
    public boolean isVirtual() {
        return file.isVirtual();
    }

    @Override
    public long lastModified() {
        if (lastModified == null) lastModified = file.lastModified();
        return lastModified;
    }

    @Override
    public long length() {
        if (length == null) length = file.length();
        return length;
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public boolean delete() {
        boolean deleted = file.delete();
        if (deleted) {
            // On success the document is remembered as missing without asking again, and both its
            // own listing and its parent's are cleared so neither still shows it.
            exists = false;
            children = null;
            if (parent != null) parent.children = null;
        }
        return deleted;
    }

    @Override
    public boolean exists() {
        if (exists == null) exists = file.exists();
        return exists;
    }

    @Override
    public CachedDocumentFile[] listFiles() {
        if (children == null) {
            // Each child is wrapped with this object as its parent, so a later delete or rename on
            // that child resets this listing.
            DocumentFile[] files = file.listFiles();
            children = new CachedDocumentFile[files.length];
            for (int i = 0; i < files.length; i++) {
                children[i] = new CachedDocumentFile(this, files[i]);
            }
        }
        // A copy is handed out so callers cannot replace entries in the remembered array.
        return children.clone();
    }

    @Override
    public boolean renameTo(String displayName) {
        // Name and type are read again after a successful rename, because the new display name can
        // change both; the parent relists so it shows the new name.
        boolean renamed = file.renameTo(displayName);
        if (renamed) {
            name = null;
            type = null;
            if (parent != null) parent.children = null;
        }
        return renamed;
    }
}
