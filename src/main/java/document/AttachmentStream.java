/*
 * Loads a backup's JSON message array and builds a map from file name to attachment file, drawn
 * from one or more folders. openAttachment then serves files from that map. setRoot must be called
 * first, and setSearchDir, if used, before listAttachments. openAttachment returns null until
 * listAttachments has built the map, and each listAttachments call builds a fresh map.
 */
package document;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Reads a .smsbackup file (a JSON array of messages, as Exporter.toJson writes it) and finds the
 * attachment files saved with it: in the folder chosen for them (setSearchDir), else in the
 * "&lt;backup name&gt;_Attachments" folder beside the backup, else in any "_Attachments" folder
 * beside it (an export of several conversations saves them all in the first one's folder).
 */
public class AttachmentStream {
    private Context context;
    private DocumentFile root;
    private DocumentFile searchDir;
    private Map<String, DocumentFile> files;

    public void setRoot(Context context, DocumentFile root) {
        this.context = context;
        this.root = root;
    }

    public void setSearchDir(DocumentFile searchDir) {
        this.searchDir = searchDir;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The messages of the backup; the attachment files are indexed by name on the way.
     */
    public JSONArray listAttachments() throws Exception {
        // The whole backup is read into memory and decoded as UTF-8 before parsing; a read failure
        // still closes the stream.
        InputStream in = DocumentFiles.openInputStream2(context, root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        JSONArray messages = new JSONArray(out.toString("UTF-8"));
        files = new HashMap<>();
        // A chosen folder replaces the automatic search entirely, and nothing beside the backup is
        // looked at.
        if (searchDir != null) {
            index(searchDir);
        } else {
            // The backup's own attachments folder is indexed first, so its files win over files of
            // the same name in other _Attachments folders.
            DocumentFile own = DocumentFiles.getAttachmentsFolder(context, root);
            if (own != null) {
                index(own);
            }
            DocumentFile parent = root.getParentFile();
            if (parent != null) {
                for (DocumentFile dir : parent.listFiles()) {
                    if (dir.isDirectory() && dir.getName() != null && dir.getName().endsWith("_Attachments")) {
                        index(dir);
                    }
                }
            }
        }
        return messages;
    }

    private void index(DocumentFile dir) {
        for (DocumentFile file : dir.listFiles()) {
            // The first file seen for a name is kept and later folders can't replace it, which is
            // why the indexing order above matters.
            if (file.isFile() && file.getName() != null && !files.containsKey(file.getName())) {
                files.put(file.getName(), file);
            }
        }
    }

    /**
     * The saved attachment of that name, or null when it was not saved with the backup.
     */
    public InputStream openAttachment(String fileName) {
        // Null before listAttachments has run, for a null name, or for a name that was not
        // indexed.
        DocumentFile file = files == null || fileName == null ? null : files.get(fileName);
        return file == null ? null : DocumentFiles.openInputStream2(context, file);
    }
}
