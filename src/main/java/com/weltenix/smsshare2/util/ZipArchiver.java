/*
 * Streams queued document files into one zip4j archive inside a document folder, reporting
 * byte-based percent progress and checking for cancellation. Callers queue items with addEntry,
 * addTree or addAll, optionally set comment, then call writeArchive once; the output stream is
 * opened in the constructor and closed by writeArchive. writeArchive sums the queued sizes, names
 * each entry by its path below the common parent of the queued items, and copies each file in
 * 4096-byte reads. Exceptions while writing go to listener.onError instead of being thrown.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;

/**
 * Writes a list of document files into a zip archive.
 * Sample usage:
 * <pre>
 *     ZipArchiver zipArchiver = new ZipArchiver(context, zipName, targetZipDir, zipParameters, zipPass, listener);
 *     zipArchiver.addAll(java.util.Arrays.asList(dir.listFiles()));
 *     zipArchiver.writeArchive();
 * </pre>
 */
public class ZipArchiver {
    /**
     * Opened by the constructor, with password encryption when a non-empty password is given.
     * writeArchive closes it at the end.
     */
    private final ZipOutputStream zipStream;
    private final ZipParameters zipParams;
    private final DocumentFile rootFolder;
    private final Context context;
    /**
     * Kept in the order items were queued. Directories stay in the queue so commonParentPath sees
     * them, but writeArchive writes no entry for them.
     */
    private ArrayList<DocumentFile> pendingFiles = new ArrayList();
    private final ZipProgressListener listener;
    /**
     * Read by writeArchive. Non-empty text becomes both the archive comment and each entry's
     * comment.
     */
    public String comment;
    private final ZipModel zipModel = new ZipModel();

    public interface ZipProgressListener {
        /**
         * Called when the progress percentage changes.
         */
        void onProgress(int percent);
        void onError(Throwable e);
        void onFinish();
        boolean shouldCancel();
    }

    public ZipArchiver(Context context, String relZipPath, DocumentFile rootFolder, ZipParameters zipParams, String zipPass, ZipProgressListener listener) {
        try {
        if (TextUtils.isEmpty(zipPass)){
            this.zipStream = new ZipOutputStream(DocumentFiles.openOutputStreamForName(context, rootFolder, relZipPath));
        } else {
            this.zipStream = new ZipOutputStream(DocumentFiles.openOutputStreamForName(context, rootFolder, relZipPath), zipPass.toCharArray());
        }
        } catch (java.io.IOException e) {
            // zip4j 2.x's ZipOutputStream constructors declare IOException; the callers take none
            throw new java.io.UncheckedIOException(e);
        }
        this.zipParams = zipParams;
        this.listener = listener;
        this.rootFolder = rootFolder;
        this.context = context;
    }

    /**
     * Sums the length of every queued item, which becomes the denominator for percent progress.
     */
    private long totalSize() throws ZipException {
        if (pendingFiles == null) {
            throw new ZipException("file list is null, cannot calculate total work");
        }
        long total = 0;
        for (int i = 0; i < pendingFiles.size(); i++) {
            DocumentFile f = pendingFiles.get(i);
            total += f.length();
        }
        return total;
    }

    /**
     * Depth-first: a folder is queued before its contents. Null or missing nodes are skipped
     * without error.
     */
    public void addTree(DocumentFile docFile) {
        if (docFile == null || !docFile.exists()) {
            return;
        }
        addEntry(docFile);
        if (docFile.isDirectory()) {
            for (DocumentFile member : docFile.listFiles()) {
                addTree(member);
            }
        }
    }

    public void addEntry(DocumentFile docFile){
        if (docFile == null || !docFile.exists()) {
            return;
        }
        this.pendingFiles.add(docFile);
    }

    /**
     * Directories are expanded recursively, and plain files are queued if they exist.
     */
    public void addAll(List<DocumentFile> files){
        for (DocumentFile file : files) {
            if (file.isDirectory()) {
                addTree(file);
            } else {
                addEntry(file);
            }
        }
    }

    public void writeArchive(){
        try {
            if (!TextUtils.isEmpty(comment)) {
                zipStream.setComment(comment);
            }

            long totalSize = totalSize();
            long completeWork = 0;
            int lastProgress = 0;
            int measureStep = 4096;
            byte[] readBuff = new byte[measureStep];

            // Entry names are paths relative to the common parent path of the queued files.
            // For example, /a/b/x.txt and /a/y.txt give the root /a and the names "b/x.txt" and
            // "y.txt".
            String rootPath = commonParentPath();
            for (int i = 0; i < pendingFiles.size(); ++i) {
                DocumentFile file = pendingFiles.get(i);
                // Only files are written as entries
                if (file.isDirectory())
                    continue;
                // params is the shared zipParams instance, so the name, size and comment set here
                // replace the previous entry's values.
                ZipParameters params = zipParams;
                {
                    if (!TextUtils.isEmpty(comment)) {
                        params.setFileComment(comment);
                    }
                    // rootPath.length() + 1 skips the slash that follows the root in each file
                    // path.
                    String relName = DocumentFiles.getPathFromDocument(context, file).substring(rootPath.length() + 1);
                    if (file.isDirectory() && !relName.endsWith("/")) {
                        relName += "/";
                    }
                    params.setFileNameInZip(relName);
                    // zip4j needs the size up front for stored, uncompressed entries.
                    if (params.getCompressionMethod() == CompressionMethod.STORE) {
                        params.setEntrySize(file.length());
                    }
                }
                zipStream.putNextEntry(params);
                InputStream inputStream = null;
                if (!file.isDirectory()) {
                    inputStream = DocumentFiles.openInputStream2(context, file);
                    int readBytes = 0;
                    while ((readBytes = inputStream.read(readBuff)) != -1) {
                        zipStream.write(readBuff, 0, readBytes);
                        // Cancel is checked after each write, so at most one buffer of the current
                        // entry is written after a request.
                        if (listener.shouldCancel()) {
                            break;
                        }
                        completeWork += readBytes;
                        // With 8000 bytes in total, reads of 3000, 4096 and 904 bytes give 37, 88
                        // and 100 percent. The float division and int cast truncate, and min caps
                        // the result at 100.
                        int progressPercentage = Math.min(100, (int) (((float) completeWork / totalSize) * 100));
                        // Only changes are reported, so a large file causes at most about 100
                        // calls instead of one per read.
                        if (progressPercentage != lastProgress) {
                            listener.onProgress(progressPercentage);
                        }
                        lastProgress = progressPercentage;
                    }
                    // On cancel stop adding entries but still close the archive
                    if (listener.shouldCancel()) {
                        break;
                    }
                }
                zipStream.closeEntry();
                if (!file.isDirectory()) {
                    inputStream.close();
                }
            }
            zipStream.close();
        }catch (Exception e){
            // listener.onError may throw itself; the listener in ZipUtils does, which turns the
            // error into an exception out of writeArchive.
            listener.onError(e);
        }
    }

    /**
     * Returns the deepest folder path shared by the parents of the existing queued files, or "/"
     * when none qualify.
     */
    public String commonParentPath(){
        String result = null;
        for (DocumentFile file : pendingFiles) {
            if (file == null || !file.exists()) {
                continue;
            }
            // Uses each item's parent. A queued folder /a/d expanded to /a/d/x gives parents /a
            // and /a/d, so the root is /a and the entry name is d/x.
            String parentPath = DocumentFiles.getPathFromDocument(context, file.getParentFile());
            result = result == null ? parentPath : commonPath(result, parentPath);
        }
        if (result == null) {
            result = "/";
        }
        return result;
    }

    /**
     * Returns the longest shared prefix of a and b that ends on a whole path segment, without a
     * trailing slash.
     */
    private static String commonPath(String a, String b) {
        if (a.equals(b)) {
            return a;
        }
        int n = Math.min(a.length(), b.length());
        int i = 0;
        while (i < n && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        // When one path is a prefix of the other, it counts only if the longer one continues with
        // a slash. So /a/b and /a/b/c give /a/b, while /a/b and /a/bc fall through.
        if (i == n && (a.length() == n ? b.charAt(n) == '/' : a.charAt(n) == '/')) {
            return a.substring(0, n);
        }
        // Otherwise cuts back to the last slash inside the matched part. /a/bc and /a/bd match 4
        // characters and cut at index 2, giving /a. /x and /y give the empty string.
        int cut = i == 0 ? -1 : a.lastIndexOf('/', i - 1);
        return cut < 0 ? "" : a.substring(0, cut);
    }

}
