/*
 * Collects the app's DocumentFile helpers: turning a stored path or URI into a document, mapping
 * documents back to file paths, naming and creating folders, opening streams, and copying or
 * moving trees. Every stream method checks the URI scheme first: file: documents use
 * FileInputStream and FileOutputStream on the path, and everything else goes through the
 * ContentResolver. Relative paths use '/' and are walked part by part, with empty parts skipped.
 * IOExceptions pass through sneakyThrow, so they can reach callers that declare none.
 */
package app.document;

import android.content.Context;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and writing through DocumentFile, for both plain files (file:// documents) and
 * Storage Access Framework documents. Plain files are read and written with java.io directly.
 * Paths are the form the user's save folder is stored in: a file system path, with SAF tree
 * folders of the external storage provider mapped to their /storage path. Checked exceptions are
 * rethrown unchecked, so none is declared.
 */
public class DocumentFiles {

    /**
     * Authority of the system's external storage documents provider; only its document ids are
     * turned into /storage paths.
     */
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    // ---- resolving ----

    /**
     * A stored folder path back to a document: a content URI string, a directory that can be
     * written directly (created when missing), or a folder under a persisted SAF tree grant. Falls
     * back to the plain path, which canWriteToDirectory then rejects.
     */
    public static DocumentFile fromPath(Context context, String path) {
        // A null or empty path gives null rather than a document.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content:")) {
            return fromUri(context, Uri.parse(path));
        }
        // A file: URI string is reduced to its path so it takes the same route as a plain path.
        if (path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }
        File file = new File(path);
        // A direct file document is returned when the folder exists and is writable, or did not
        // exist and mkdirs created it; otherwise the SAF grants are searched.
        if (file.isDirectory() ? file.canWrite() : file.mkdirs()) {
            return DocumentFile.fromFile(file);
        }
        // Only persisted write grants on tree URIs are tried, in the order the resolver lists
        // them, and the first tree whose path covers this one wins.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri treeUri = permission.getUri();
            if (!permission.isWritePermission() || !DocumentsContract.isTreeUri(treeUri)) {
                continue;
            }
            String treePath = getPathFromTreeUri(context, treeUri);
            // The added "/" keeps a tree at /a/Doc from matching /a/Documents; e.g. tree
            // /storage/emulated/0/Download and path /storage/emulated/0/Download/SMS give rel
            // "/SMS".
            if (path.equals(treePath) || path.startsWith(treePath + "/")) {
                DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
                String rel = path.substring(treePath.length());
                // rel is empty or starts with '/'; createDirectoryPath skips the empty leading
                // part and creates any missing folders below the tree.
                return TextUtils.isEmpty(rel) || rel.equals("/") ? tree : createDirectoryPath(tree, rel);
            }
        }
        return DocumentFile.fromFile(file);
    }

    public static DocumentFile fromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return DocumentFile.fromFile(new File(uri.getPath()));
        }
        // Tree URIs are checked before the single-document fallback so a picked folder can be
        // listed and written into.
        if (DocumentsContract.isTreeUri(uri)) {
            return DocumentFile.fromTreeUri(context, uri);
        }
        return DocumentFile.fromSingleUri(context, uri);
    }

    /**
     * The path of a folder picked with OPEN_DOCUMENT_TREE, e.g. .../tree/primary%3ADocuments gives
     * "/storage/emulated/0/Documents". Trees of other providers keep their URI string.
     */
    public static String getPathFromTreeUri(Context context, Uri treeUri) {
        if ("file".equals(treeUri.getScheme())) {
            return treeUri.getPath();
        }
        // Only external storage trees are mapped; a document id without a colon also falls back to
        // the URI string.
        if (EXTERNAL_STORAGE_AUTHORITY.equals(treeUri.getAuthority())) {
            String path = pathFromDocumentId(DocumentsContract.getTreeDocumentId(treeUri));
            if (path != null) return path;
        }
        return treeUri.toString();
    }

    /**
     * File system path of a document when it has one, else its URI string decoded, so that where
     * document ids are paths a child's string extends its folder's (zip entry names).
     */
    public static String getPathFromDocument(Context context, DocumentFile document) {
        Uri uri = document.getUri();
        String path = filePath(uri);
        // For other providers Uri.decode turns escapes such as %2F back into '/', so the result
        // reads like a path but is not one on disk.
        return path != null ? path : Uri.decode(uri.toString());
    }

    public static File getFileFromDocument(Context context, DocumentFile document) {
        return document == null ? null : toFile(context, document.getUri());
    }

    /**
     * The file behind a file:// URI or an external storage document; for other URIs the URI's
     * path, which names no file on this device (a media scan of it finds nothing).
     */
    public static File toFile(Context context, Uri uri) {
        String path = filePath(uri);
        return new File(path != null ? path : uri.getPath());
    }

    /**
     * A URI other apps can open: plain files go through the app's FileProvider
     * (authority: package name + ".fileprovider"); documents keep their own URI.
     */
    public static Uri getContentUri(Context context, DocumentFile file) {
        if (isPlainFile(file)) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the folders
            // the FileProvider is set up to share.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(file.getUri().getPath()));
        }
        return file.getUri();
    }

    /**
     * The attachments folder written beside a backup file: "&lt;backup name&gt;_Attachments" in the
     * same folder. Null when the folder is missing or the parent cannot be reached.
     */
    public static DocumentFile getAttachmentsFolder(Context context, DocumentFile backupFile) {
        DocumentFile parent = backupFile.getParentFile();
        // When the document reports no parent, a plain file's folder is taken from its path
        // instead.
        if (parent == null && isPlainFile(backupFile)) {
            File dir = new File(backupFile.getUri().getPath()).getParentFile();
            parent = dir == null ? null : DocumentFile.fromFile(dir);
        }
        if (parent == null || backupFile.getName() == null) {
            return null;
        }
        // findFile gives null when no such entry exists, which is how a missing folder returns
        // null.
        return parent.findFile(FileUtils2.getFileNameWithoutExtension(backupFile.getName()) + "_Attachments");
    }

    public static boolean canWriteToDirectory(DocumentFile dir) {
        // A missing entry or a plain file is rejected before write access is asked.
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    // ---- names and folders ----

    /**
     * The name itself when the folder has no such entry, else "name(1).ext", "name(2).ext", ...
     */
    public static String getUniqueName(DocumentFile dir, String name) {
        // A null dir returns the name unchanged, so callers without a folder get no suffix.
        if (dir == null || dir.findFile(name) == null) {
            return name;
        }
        String ext = FileUtils2.getExtensionFromName(name);
        // The extension and its dot are cut off: if the extension is "zip", "a.zip" has length 5 -
        // 3 - 1 = 1, which gives base "a".
        String base = TextUtils.isEmpty(ext) ? name : name.substring(0, name.length() - ext.length() - 1);
        String candidate;
        int i = 0;
        // Each try is one findFile on the folder, so n clashes cost n + 1 lookups; the loop stops
        // at the first free name.
        do {
            ++i;
            candidate = TextUtils.isEmpty(ext) ? base + "(" + i + ")" : base + "(" + i + ")." + ext;
        } while (dir.findFile(candidate) != null);
        return candidate;
    }

    /**
     * Follows a relative path ("a/b/c.txt") down from root; null when a part is missing.
     */
    public static DocumentFile findFileByPath(DocumentFile root, String relPath) {
        DocumentFile current = root;
        // Leading, trailing and doubled slashes give empty parts, which are skipped; an empty
        // relPath returns root itself.
        for (String part : relPath.split("/")) {
            if (part.isEmpty()) continue;
            // A missing part leaves current null, and the walk then returns null at the next part.
            if (current == null) return null;
            current = current.findFile(part);
        }
        return current;
    }

    /**
     * Creates the folders of a relative path that do not exist yet and returns the deepest one.
     */
    public static DocumentFile createDirectoryPath(DocumentFile root, String relPath) {
        DocumentFile current = root;
        for (String part : relPath.split("/")) {
            if (part.isEmpty()) continue;
            DocumentFile child = current.findFile(part);
            // An entry of that name that is a file does not count, so createDirectory is tried in
            // that case too.
            if (child == null || !child.isDirectory()) {
                child = current.createDirectory(part);
                if (child == null) {
                    // The path fails at the first folder that cannot be made; folders made before
                    // it stay.
                    throw sneakyThrow(new IOException("cannot create folder " + part + " in " + current.getUri()));
                }
            }
            current = child;
        }
        return current;
    }

    public static void deleteChild(DocumentFile dir, String name) {
        // name may hold a relative path since it goes through findFileByPath; the result of delete
        // is ignored.
        DocumentFile child = findFileByPath(dir, name);
        if (child != null) {
            child.delete();
        }
    }

    // ---- streams ----

    public static InputStream openInputStream2(Context context, DocumentFile file) {
        try {
            if (isPlainFile(file)) {
                return new FileInputStream(file.getUri().getPath());
            }
            InputStream is = context.getContentResolver().openInputStream(file.getUri());
            // openInputStream may return null, which is turned into the same FileNotFoundException
            // a missing file gives.
            if (is == null) throw new FileNotFoundException(file.getUri().toString());
            return is;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Overwrites the content of an existing file.
     */
    public static OutputStream openOutputStream2(Context context, DocumentFile file) {
        try {
            if (isPlainFile(file)) {
                // A FileOutputStream without append truncates, matching the "wt" mode below.
                return new FileOutputStream(file.getUri().getPath());
            }
            // "wt" opens for writing and truncates, so no old bytes remain past the new end.
            OutputStream os = context.getContentResolver().openOutputStream(file.getUri(), "wt");
            if (os == null) throw new FileNotFoundException(file.getUri().toString());
            return os;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes the file of that name in dir (name may hold a relative path), replacing its content
     * when it exists and creating it otherwise.
     */
    public static OutputStream openOutputStreamForName(Context context, DocumentFile dir, String name) {
        return openOutputStream(context, dir, name, mimeFromName(name));
    }

    public static OutputStream openOutputStream(Context context, DocumentFile dir, String name) {
        return openOutputStreamForName(context, dir, name);
    }

    /**
     * Like a new document of that type: the type's extension is added to displayName unless it
     * already ends with it (a type without a known extension leaves the name as given).
     */
    public static OutputStream createOutputStream(Context context, DocumentFile dir, String displayName, String mimeType) {
        // E.g. "backup" with "application/zip" gives "backup.zip", while "Backup.ZIP" is kept as
        // is because the check ignores case.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String name = displayName;
        if (!TextUtils.isEmpty(ext) && !name.toLowerCase().endsWith("." + ext.toLowerCase())) {
            name += "." + ext;
        }
        return openOutputStream(context, dir, name, mimeType);
    }

    private static OutputStream openOutputStream(Context context, DocumentFile dir, String name, String mimeType) {
        // A folder part is created first, e.g. "img/a.jpg" makes img and then writes a.jpg inside
        // it.
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            dir = createDirectoryPath(dir, name.substring(0, slash));
            name = name.substring(slash + 1);
        }
        try {
            if (isPlainFile(dir)) {
                // For plain files mkdirs makes sure the folder exists, and the stream creates the
                // file or truncates it, with no findFile lookup.
                File folder = new File(dir.getUri().getPath());
                folder.mkdirs();
                return new FileOutputStream(new File(folder, name));
            }
            // An existing entry is reused and overwritten, so no second file of the same name is
            // made; createFile is called only when there is none.
            DocumentFile file = dir.findFile(name);
            if (file == null) {
                file = dir.createFile(mimeType, name);
            }
            if (file == null) {
                throw new FileNotFoundException("cannot create " + name + " in " + dir.getUri());
            }
            return openOutputStream2(context, file);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static Bitmap decodeBitmap(Context context, DocumentFile file) {
        InputStream is = openInputStream2(context, file);
        try {
            // decodeStream gives null when the bytes are not an image; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(is);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Same length and same bytes.
     */
    public static boolean contentEquals(Context context, DocumentFile a, DocumentFile b) {
        // Lengths are compared first, so files of different sizes are rejected without reading.
        if (a == null || b == null || !a.exists() || !b.exists() || a.length() != b.length()) {
            return false;
        }
        InputStream ia = openInputStream2(context, a);
        InputStream ib = null;
        try {
            // b is opened inside the try, so a is still closed in finally when opening b throws.
            ib = openInputStream2(context, b);
            byte[] ba = new byte[8192];
            byte[] bb = new byte[8192];
            while (true) {
                // readFully fills each buffer as far as its stream allows, so both sides compare
                // in equal blocks even when reads come back short; e.g. two 10000-byte files
                // compare 8192 bytes, then 1808, then 0 and 0, which ends with true.
                int na = readFully(ia, ba);
                int nb = readFully(ib, bb);
                if (na != nb) return false;
                // na equals nb here, so zero means both streams ended together.
                if (na <= 0) return true;
                for (int i = 0; i < na; i++) {
                    if (ba[i] != bb[i]) return false;
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            closeQuietly(ia);
            closeQuietly(ib);
        }
    }

    // ---- copy and move ----

    /**
     * Copies source into targetDir and returns the name it got there (with uniqueName, a free
     * name such as "a(1).zip"; else an existing file of that name is overwritten). Progress is
     * reported in bytes. On cancel the copy stops and the name of the partial file is returned.
     * A folder is copied whole, its progress reported file by file.
     */
    public static String copyFileCancellable(Context context, DocumentFile source, DocumentFile targetDir,
                                             ProgressCallback progress, boolean uniqueName, CancelSignal cancel) {
        // uniqueName applies only to the top call; children of a copied folder keep their names
        // because false is passed below.
        String name = uniqueName ? getUniqueName(targetDir, source.getName()) : source.getName();
        if (source.isDirectory()) {
            // createDirectoryPath reuses an existing folder of that name, so without uniqueName a
            // folder copy merges into it.
            DocumentFile target = createDirectoryPath(targetDir, name);
            for (DocumentFile child : source.listFiles()) {
                // Cancel is checked before each child, so a stopped folder copy returns its name
                // with only some children copied.
                if (cancel != null && cancel.isCancelled()) break;
                copyFileCancellable(context, child, target, progress, false, cancel);
            }
            return name;
        }
        long total = source.length();
        InputStream in = openInputStream2(context, source);
        OutputStream out = null;
        try {
            out = openOutputStream(context, targetDir, name, mimeOf(source));
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int n;
            // Cancel is checked after each read, so the chunk just read is dropped and the partial
            // file keeps what was written before it.
            while ((n = in.read(buffer)) != -1) {
                if (cancel != null && cancel.isCancelled()) {
                    break;
                }
                out.write(buffer, 0, n);
                copied += n;
                if (progress != null) {
                    progress.onProgress(copied, total);
                }
            }
            // Closing inside the try lets a failing final write surface as an exception; the close
            // in finally then has nothing left to do.
            out.flush();
            out.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return name;
    }

    /**
     * Moves file (or folder) into destDir under its own name.
     */
    public static void moveFile(Context context, DocumentFile file, DocumentFile destDir) {
        // When both sides are plain files a java.io rename is tried first; when it fails, the move
        // falls back to copying and deleting.
        if (isPlainFile(file) && isPlainFile(destDir)) {
            File source = new File(file.getUri().getPath());
            if (source.renameTo(new File(destDir.getUri().getPath(), source.getName()))) {
                return;
            }
        }
        // A folder is recreated in destDir and each child moved into it recursively; copies use
        // uniqueName false, so same-named files there are overwritten.
        if (file.isDirectory()) {
            DocumentFile target = createDirectoryPath(destDir, file.getName());
            for (DocumentFile child : file.listFiles()) {
                moveFile(context, child, target);
            }
        } else {
            copyFileCancellable(context, file, destDir, null, false, null);
        }
        // The source is deleted only after its content has been copied; for a folder, its children
        // have already been moved out.
        file.delete();
    }

    // ---- internals ----

    private static boolean isPlainFile(DocumentFile file) {
        // A null document counts as not plain, so callers take the ContentResolver branch.
        return file != null && "file".equals(file.getUri().getScheme());
    }

    /**
     * "primary:Documents/x" gives "/storage/emulated/0/Documents/x" (the primary external
     * storage), "1234-ABCD:x" gives "/storage/1234-ABCD/x".
     */
    private static String pathFromDocumentId(String documentId) {
        if (documentId == null) return null;
        int colon = documentId.indexOf(':');
        if (colon < 0) return null;
        String volume = documentId.substring(0, colon);
        String rel = documentId.substring(colon + 1);
        // The volume matches "primary" in any case; an empty rel gives the volume root itself.
        String base = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + volume;
        return rel.isEmpty() ? base : base + "/" + rel;
    }

    private static String filePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
            try {
                // A document URI has a "document" segment, while a bare tree URI does not, so the
                // tree's own id is used; the id getters throw IllegalArgumentException for URIs of
                // the wrong form, which gives null here.
                return pathFromDocumentId(uri.getPathSegments().contains("document")
                        ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private static String mimeFromName(String name) {
        String ext = FileUtils2.getExtensionFromName(name);
        // The lookup uses the lowercase extension; no extension or an unknown one gives
        // "application/octet-stream".
        String mime = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    private static String mimeOf(DocumentFile file) {
        String type = file.getType();
        // The provider's type is used first; a type guessed from the name is used only when the
        // provider gives none.
        return type != null ? type : mimeFromName(file.getName());
    }

    /**
     * Loops because read may return fewer bytes than asked; the result is below the buffer length
     * only at the end of the stream.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    private static void closeQuietly(java.io.Closeable c) {
        // Null is accepted so finally blocks can close streams that were never opened; errors on
        // close are dropped.
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The cast to T is unchecked and erased, so the checked exception is thrown as it is without
     * wrapping; the return type lets callers write "throw sneakyThrow(e)" so the compiler sees the
     * branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
