/*
 * Static helpers for files, file names and Android content URIs. Name helpers clean or validate
 * names and split off extensions. URI helpers look up a display name, extension, MIME type or
 * stream size through the ContentResolver, falling back from the provider's display name to the
 * URI's type or path text. Stream helpers read text line by line or copy and write bytes.
 * getUriDisplayName and resolveUriExtension call each other, and the resolveFromName flag keeps
 * them from looping.
 */
package com.weltenix.smsshare2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils2 {
    /**
     * Each of these characters is turned into an underscore by replaceIllegalChars.
     */
    public static final char[] ILLEGAL_CHARS = {'\\', '/', ':', '*', '?', '\"', '<', '>', '|'};


    // reserved device names, sorted below for binary search
    private static final String[] RESERVED_NAMES = new String[] {
            "aux", "com1", "com2", "com3", "com4", "com5", "com6",
            "com7", "com8", "com9", "con", "lpt1", "lpt2", "lpt3",
            "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9", "nul", "prn"
    };

    static {
        // Arrays.binarySearch in isValidFileName gives meaningless results on unsorted input, so
        // the array is sorted once when the class loads. The field initializer above runs before
        // this block, so the array is already filled when the sort runs.
        Arrays.sort(RESERVED_NAMES);
    }

    /**
     * Matched against the whole lower-cased name rather than the base name. With a single element,
     * the array needs no sort for binarySearch.
     */
    private static final String[] EXTRA_RESERVED_NAMES = new String[] {
            "clock$"
    };

    /**
     * Replaces every character other than an ASCII letter, digit, underscore, dot or hyphen with
     * '_', then collapses runs of underscores. For example, "my file (1).txt" becomes
     * "my_file__1_.txt" and then "my_file_1_.txt". Non-ASCII letters are replaced too, because \w
     * here covers ASCII only.
     */
    public static String sanitizeFileName(String fileName) {
        String sanitizedFileName = fileName.replaceAll("[^\\w.-]", "_");
        sanitizedFileName = sanitizedFileName.replaceAll("_+", "_");
        sanitizedFileName = sanitizedFileName.trim();
        return sanitizedFileName;
    }

    /**
     * Children are deleted before the directory itself because a non-empty directory cannot be
     * deleted. The result of each delete is ignored.
     */
    public static void deleteRecursively(File f) {
        if (f != null && f.exists()) {

            if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    deleteRecursively(child);
                }
            }

            f.delete();
        }
    }

    /**
     * For example, "a:b?.txt" becomes "a_b_.txt".
     */
    public static String replaceIllegalChars(String fileName) {
        for (char c : ILLEGAL_CHARS)
            fileName = fileName.replace(c, '_');
        return fileName;
    }

    /**
     * Null or empty input gives null, and a name without a dot or ending in a dot is returned
     * unchanged. Otherwise the directory part is cut off, so "docs/report.pdf" gives "report".
     * When the only dot is in a directory, as in "a.b/file", the input is returned whole with its
     * path, and ".hidden" gives the empty string.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) return null;
        if (fileName.contains(".") && !fileName.endsWith(".")) {
            int startIndex = 0;
            if (fileName.contains("/")) {
                startIndex = fileName.lastIndexOf("/") + 1;
            }
            if (fileName.lastIndexOf(".") < startIndex) return fileName;
            return fileName.substring(startIndex, fileName.lastIndexOf("."));
        } else
            return fileName;
    }

    /**
     * Sums file lengths recursively. Directories add nothing of their own, and a plain file
     * returns its own length.
     */
    public static long getSize(File folder) {
        long size = 0;
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                size += getSize(file);
            }
        } else {
            size += folder.length();
        }
        return size;
    }

    /**
     * Returns null for a null file and the empty string for an existing directory; otherwise it
     * returns the name's extension, which may itself be null.
     */
    public static String getExtension (DocumentFile file) {
        if (file==null) return null;
        if (file.exists() && file.isDirectory()) return "";
        return getExtensionFromName(file.getName());
    }

    /**
     * Takes the text after the last dot, so "archive.tar.gz" gives "gz" and ".bashrc" gives
     * "bashrc". Both "name." and "name" give null.
     */
    public static String getExtensionFromName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        if (!name.contains(".") || name.endsWith(".")) return null;
        return name.substring(name.lastIndexOf(".") + 1);
    }

    /**
     * A bare name without any slash gives null, as does a path ending in a slash. "a/b/c.txt"
     * gives "c.txt".
     */
    public static String getNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) return null;
        if (!path.contains("/") || path.endsWith("/")) return null;
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static String getUriExtension(Context context, Uri uri) {
        return resolveUriExtension(context, uri, true);
    }

    /**
     * Tries the display name's extension first when resolveFromName allows it. It then tries the
     * provider's MIME type for content URIs, or the extension in the URI text for other schemes.
     */
    public static String resolveUriExtension(Context context, Uri uri, boolean resolveFromName) {
        if (uri == null) return null;
        if (resolveFromName) {
            String ext = getExtensionFromName(getUriDisplayName(context, uri));
            if (!TextUtils.isEmpty(ext)) return ext;
        }
        try {
            // A URI without a scheme throws here and ends in the catch, so the method returns
            // null.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                return mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                return MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            }
        } catch (Exception ignored) {
            //unable to resolve mimeType, aborting
        }
        return null;
    }

    /**
     * InputStream.available() is an estimate of the bytes readable without blocking, not a
     * guaranteed total size. The method returns -1 for a null URI, a null stream or any failure,
     * and failures are swallowed.
     */
    public static int getUriStreamAvailable(Context context, Uri uri) {
        int size = -1;
        if (uri != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    size = inputStream.available();
                }
                inputStream.close();
            } catch (Exception e) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {}
                }
            }
        }
        return size;
    }

    /**
     * Measures the same way as getUriStreamAvailable, but a failure is rethrown after the stream
     * is closed. A null stream still gives -1.
     */
    public static int getUriStreamSize(Context context, Uri uri) throws IOException {
        int size = -1;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                size = inputStream.available();
                inputStream.close();
            }
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {}
            }
            throw e;
        }
        return size;
    }

    /**
     * Only the file and content schemes are handled; any other scheme yields null.
     */
    public static String getUriDisplayName(Context context, Uri uri) {
        String displayName = null;
        if (uri != null) {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                // A file URI gets a name only when the file exists on disk.
                if (file.exists()) {
                    displayName = file.getName();
                } else
                    displayName = null;
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try {
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    // Uses the provider's DISPLAY_NAME from the first row. When the query returns
                    // no row or lacks that column, the last path segment is used instead. A failed
                    // query is logged and leaves the name null.
                    if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        cursor.close();
                    } else {
                        displayName = uri.getLastPathSegment();
                    }
                } catch (Exception ex) {
                    AppLog.logInfo("Uri=" + uri);
                    AppLog.logException(ex);
                }
            }
        }
        // A name without any dot gets a dot and an extension appended, taken from the provider's
        // MIME type or the URI text.
        if (!TextUtils.isEmpty(displayName) && !displayName.contains(".")) {
            // resolveFromName is false because true would call getUriDisplayName again and recurse
            // without end.
            String extension = resolveUriExtension(context, uri, false);
            if (!TextUtils.isEmpty(extension)) displayName += "." + extension;
        }
        return displayName;
    }

    /**
     * Content URIs ask the provider for the type. Other URIs map the extension found in the URI
     * text, and an unknown extension becomes "application/" plus that extension, so "data.foo"
     * gives "application/foo".
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (TextUtils.isEmpty(mimeType)) mimeType = "application/" + extension;
        }
        return mimeType;
    }

    public static String getFileMimeType(Context context, File file) {
        // Uri.fromFile yields a file-scheme URI, so getMimeType takes its extension branch.
        Uri uri = Uri.fromFile(file);
        return getMimeType(context, uri);
    }

    public static boolean uriExists(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A URI counts as existing only when the query returns at least one row.
        boolean filexists = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return filexists;
    }

    /**
     * Rejects "." and "..", the empty string, and names ending in a dot or whitespace. It also
     * rejects names whose part before the first dot is in RESERVED_NAMES, case-insensitively, so
     * "CON.txt" fails. Names equal to an EXTRA_RESERVED_NAMES entry fail too, but "clock$.txt"
     * passes. name must not be null.
     */
    public static boolean isValidFileName(String name) {
        if (name.equals(".") || name.equals("..")) return false;

        final int n = name.length();

        if (n == 0) return false;

        /* make sure that the name does not end with a ' ' or '.' */
        char lastChar = name.charAt(n -1);

        if (lastChar == '.') return false;
        if (Character.isWhitespace(lastChar)) return false;

        /* make sure that the name without an extension is not reserved */
        int nameSuffixIdx = name.indexOf('.');
        // The base name stops at the first dot, so "com1.tar.gz" is checked as "com1".
        String baseName = nameSuffixIdx == -1 ? name : name.substring(0, nameSuffixIdx);
        if (Arrays.binarySearch(RESERVED_NAMES, baseName.toLowerCase()) >= 0)
            return false;

        /* make sure that the name does not equal certain specific reserved names */
        return Arrays.binarySearch(EXTRA_RESERVED_NAMES, name.toLowerCase()) < 0;
    }

    public static byte[] readBytes(File file) throws IOException {
        // The buffer is sized from file.length() cast to int, so the file must fit in an int.
        // readFully throws EOFException if fewer bytes arrive.
        int i = (int) file.length();
        byte[] data = new byte[i];
        BufferedInputStream bufferedInput = new BufferedInputStream(new FileInputStream(file));
        DataInputStream dataInput = new DataInputStream(bufferedInput);
        dataInput.readFully(data);
        bufferedInput.close();
        dataInput.close();
        return data;
    }

    /**
     * A linesCnt of 0 or less reads the whole stream, and a positive value stops after that many
     * lines, so 2 on a five-line file returns the first two. Every line gets a trailing \n, even a
     * last line that had none. An IOException is held until finally has closed the stream, then
     * rethrown.
     */
    public static String readTextLines(Context ctx, Uri uri, int linesCnt) throws IOException {
        InputStream inputStream = null;
        IOException ioe = null;
        StringBuffer sb = new StringBuffer();
        try {
            inputStream = ctx.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            int lineno = 0;
            if (inputStream != null) {
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line + "\n");
                    lineno++;
                    if (linesCnt > 0 && lineno >= linesCnt) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            ioe = e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable t) {
                    //ignore
                }
            }
        }
        if (ioe != null) throw ioe;
        return sb.toString();
    }

    /**
     * Reads the whole document as text in the platform default charset and appends \n after each
     * line.
     */
    public static String readDocumentText (Context c, DocumentFile file) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br=null;
        IOException ioe = null;

        try{
            InputStream is = DocumentFiles.openInputStream2(c, file);
            br = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = br.readLine()) != null){
                sb.append(line);
                sb.append('\n');
            }
            br.close();
        }catch(IOException e) {
            ioe = e;
        }
        if (ioe !=null) {
            throw ioe;
        } else {
            return sb.toString();
        }
    }

    /**
     * When closeAtTheEnd is false, the caller's stream stays open, positioned at its end. When it
     * is true, the stream is closed through the reader, because closing a BufferedReader closes
     * the stream it wraps.
     */
    public static String readStreamText (InputStream inputStream, boolean closeAtTheEnd) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br=null;
        IOException ioe = null;

        try{
            br = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = br.readLine()) != null){
                sb.append(line);
                sb.append('\n');
            }
            if (closeAtTheEnd) br.close();
        }catch(IOException e) {
            ioe = e;
        }
        if (ioe !=null) {
            throw ioe;
        } else {
            return sb.toString();
        }
    }

    /**
     * Creates missing parent directories and the file. An existing file is truncated and
     * overwritten because FileOutputStream opens without append.
     */
    public static void writeBytes (byte[] data, File file) throws IOException {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(data);
        fos.close();
    }

    /**
     * Unlike writeBytes, this creates no parent directories, so the parent must already exist. It
     * copies in 1 KB chunks until read reports the end of the stream, overwriting any existing
     * content. The input is closed only when closeAtTheEnd is true.
     */
    public static void copyStreamToFile (InputStream inputStream, File file, boolean closeAtTheEnd) throws IOException {
        if(!file.exists())
        {
            file.createNewFile();
        }

        OutputStream out = new FileOutputStream(file);
        byte buf[]=new byte[1024];
        int len;
        while((len = inputStream.read(buf))>0) out.write(buf,0,len);
        if (closeAtTheEnd) inputStream.close();
        out.close();
    }
}
