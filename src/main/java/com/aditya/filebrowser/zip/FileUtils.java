/*
 * Static helpers for files, storage volumes and content URIs. They cover name parsing and
 * sanitising, copying, moving and recursive deletion on java.io.File, detection of secondary or
 * removable storage, and lookups of path, name, MIME type, extension and size through the
 * ContentResolver. The methods are mostly independent. copyFileToDir builds numbered names from
 * getBaseFileName and getFileExtension, getFilenameFromUri falls back on getFileExtensionFromUri,
 * and the folder move hands each file to the path-based move. Some methods rethrow IOExceptions
 * unchecked through sneakyThrow, while others swallow failures and return null or -1.
 */
package com.aditya.filebrowser.zip;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static boolean isSDCardAvailable(Context context) {
        File[] filesDirs = ContextCompat.getExternalFilesDirs(context, null);
        // A second external files dir, with the first also present, is taken as a secondary
        // volume. getAccessibleSDCardFolder applies the same test and returns that second entry.
        return (filesDirs.length > 1 && filesDirs[0] != null && filesDirs[1] != null);
    }

    public static File getAccessibleSDCardFolder(Context context){
        File[] filesDirs = ContextCompat.getExternalFilesDirs(context, null);
        if(filesDirs.length > 1 && filesDirs[0]!=null && filesDirs[1]!=null){
            return filesDirs[1];
        }
        else{
            return null;
        }
    }

    public static void copyFileToDir(File file, File dir) {
        dir.mkdirs();
        String filename = getBaseFileName(file.getName());
        String extension = getFileExtension(file.getName());

        File path = new File(dir, file.getName());
        // Tries numbered names until one is free. For example, with photo.jpg and photo(1).jpg
        // already in dir, the copy becomes photo(2).jpg, and a name without an extension gets no
        // dot.
        int number = 1;
        while (path.exists()) {
            path = new File(dir, filename+"("+number+")"+(extension == null ? "" : "."+extension));
            number++;

        }

        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(path);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            // An IOException from opening, reading or writing is rethrown unchecked.
            throw sneakyThrow(e);
        }

    }

    public static void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory == null)
            return;

        if (fileOrDirectory.exists()) {
            // Children are deleted first because File.delete removes only empty directories. A
            // null or missing path does nothing.
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            }
            fileOrDirectory.delete();
        }
    }

    public static File changeExtension(File file, String newExtension) {
        String filename = file.getName();
        int index = filename.lastIndexOf('.');
        // newExtension is appended as given, so it needs its own dot: report.txt with ".zip" gives
        // report.zip. Only the last dot counts, and a name with no dot makes substring(0, -1)
        // throw.
        String filenameNoExt = filename.substring(0, index);

        File newFile = new File(file.getParent() + "/" + filenameNoExt + newExtension);

        return newFile;
    }

    public static String correctName(String fileName){
        // Every character that is not a word character, a dot or a hyphen becomes an underscore,
        // and then runs of underscores collapse. For example, "my file (1).txt" becomes
        // "my_file__1_.txt" and then "my_file_1_.txt".
        String correctedName = fileName.replaceAll("[^\\w.-]", "_");
        correctedName = correctedName.replaceAll("_+", "_");
        correctedName = correctedName.trim();
        return correctedName;
    }

    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        String filename = path;
        if (!filename.contains("."))
            return null;
        if (filename.endsWith("."))
            return null;
        int startPos = 0;
        // Returns the text after the last dot, so "a/b.tar.gz" gives "gz". A dot that appears only
        // in a folder name still counts, so "dir.v2/file" gives "v2/file".
        startPos = filename.lastIndexOf('.');
        return filename.substring(startPos + 1);
    }

    public static List<File> getAllSubFiles(boolean includeFolders, File... files){
        List<File> results = new ArrayList<>();
        for(File file : files){
            if(file.isDirectory()){
                if(includeFolders){
                    results.add(file);
                }
                // Depth-first: with includeFolders set, a folder is listed before its contents.
                // Plain files, whether passed in or found, are added as they are.
                results.addAll(getAllSubFiles(includeFolders, file.listFiles()));
            }else{
                results.add(file);
            }
        }

        return results;
    }

    public static String getBaseFileName(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        String filename = path;

        // A name with no dot, or one ending in a dot, is returned whole with its directory part.
        // Otherwise the result is the text between the last slash and the last dot, so
        // "a/b.tar.gz" gives "b.tar".
        if (!filename.contains(".") || filename.endsWith("."))
            return filename;

        int m = 0;

        if (filename.contains("/"))
            m = filename.lastIndexOf("/") + 1;

        filename = filename.substring(m, filename.lastIndexOf("."));
        return filename;
    }

    public static void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath+"/"+inputFile);
            // Writes to outputPath under the same name, replacing any file already there. The
            // source is deleted only after both streams have closed without an exception.
            out = new FileOutputStream(outputPath+"/"+inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath+"/"+inputFile).delete();
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }

    }

    public static void moveFile(File file, File newFolder) {
        if(file.isDirectory()){
            // Each child moves into newFolder/<name> through its own files, and the source folder
            // is deleted afterwards. An empty subfolder has no file to write, so nothing is
            // created for it at the target.
            newFolder = new File(newFolder, file.getName());
            File[] subFiles = file.listFiles();
            for(File subFile : subFiles){
                moveFile(subFile, newFolder);
            }

            file.delete();
        }else{
            moveFile(file.getParent(), file.getName(), newFolder.getPath());
        }
    }

    public static String[] getExternalStorageDirectories(Context context) {
        List aRet = new ArrayList();
        {                                //find the sdcard by removing our app folder from the path
            File[] aFiles = context.getExternalFilesDirs(null);
            String sExternalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase();
            for (File oFile : aFiles) {
                if(oFile == null)
                    continue;
                // Cuts off the app-specific part, so /storage/1a2b-3c4d/Android/data/pkg/files
                // becomes /storage/1a2b-3c4d. The primary storage root and non-removable volumes
                // are skipped.
                String sPath = oFile.getPath().split("/Android")[0];
                if (sPath.toLowerCase().startsWith(sExternalRootPath))
                    continue;
                if (!Environment.isExternalStorageRemovable(oFile))     //check if external storage is built-in or removable
                    continue;
                aRet.add(sPath);
            }
        }

        // When no volume was found, lists the mounts of vold block devices from the shell. The
        // third space-separated field of each line is taken as the mount point.
        if(aRet.isEmpty()){
            String out = "";
            try {
                Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold").redirectErrorStream(true).start();
                process.waitFor();
                InputStream is = process.getInputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    out = out + new String(buffer, 0, count);
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!out.trim().isEmpty()) {
            String[] allMountLines = out.split("\n");
            for (String s : allMountLines) {
                String[] words = s.split(" ");
                aRet.add(words[2]);
            }
            }
        }

        // On API 23 and later, a path must end in two groups of four hex digits joined by a
        // hyphen, like /storage/1a2b-3c4d. Older versions keep paths that contain ext or sdcard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i=0; i<aRet.size(); i++){          //keep only mounts ending in a volume id
                String sPath = (String) aRet.get(i);
                sPath = sPath.toLowerCase();

                if (!sPath.matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    // i-- makes the loop re-check the element that shifted into slot i after the
                    // removal.
                    aRet.remove(i--);
                }
            }
        } else {
            for (int i=0; i<aRet.size(); i++){
                String sPath = (String) aRet.get(i);
                sPath = sPath.toLowerCase();
                if (!sPath.contains("ext") && !sPath.contains("sdcard")) {
                    aRet.remove(i--);
                }
            }
        }

        String[] sdCards = new String[aRet.size()];
        for(int i=0; i<aRet.size(); i++)
            sdCards[i] = (String) aRet.get(i);
        return sdCards;
    }

    public static File getFileFromUri(Context context, Uri uri){
        String path = getPathFromUri(context, uri);
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * Reads the MediaStore DATA column of the first row. The result is null when the query gives
     * no cursor or no rows, and getColumnIndexOrThrow throws if the provider lacks that column.
     */
    public static String getPathFromUri(Context context, Uri uri){
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor==null)
            return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String path = null;
        if(cursor.moveToFirst())
            path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    public static String getMimeTypeFromUri(Context context, Uri uri) {
        String mimeType = null;
        try {
            // Content URIs ask the resolver for the type, and other schemes guess it from the
            // URL's extension. Any exception, such as from a URI without a scheme, yields null.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                        .toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }

        } catch (Exception e) {
        }
        return mimeType;
    }

    public static String getFileExtensionFromMimeType(String mimeType){
        // Takes the subtype as the extension, so "image/png" gives "png". Text without a slash, or
        // ending in one, gives null.
        if(!TextUtils.isEmpty(mimeType) && mimeType.contains("/") && !mimeType.endsWith("/")){
            return mimeType.substring(mimeType.lastIndexOf("/") + 1);
        }else{
            return null;
        }
    }

    public static String getFileExtensionFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        String ext = null;
        try {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = context.getContentResolver();
                String mime = cr.getType(uri);
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            } else {
                ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            }

        } catch (Exception e) {
        }
        return ext;
    }

    public static String getFilenameFromUri(Context context, Uri uri){
        String result = null;
        if (uri != null) {
            // A file URI gives a name only if the file exists. A content URI uses the display-name
            // column when present and otherwise the last path segment.
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    result = file.getName();
                }
            }
            else if ("content".equals(uri.getScheme())) {
                Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
                if (returnCursor != null && returnCursor.moveToFirst() && returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)!=-1) {
                    result = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    returnCursor.close();
                } else {
                    result = uri.getLastPathSegment();
                }
            }
        }

        //Fix for when extension is not disclosed in name
        if(!TextUtils.isEmpty(result) && !result.contains(".")){
            // For example, a display name "scan" on a content URI of type application/pdf becomes
            // "scan.pdf".
            String ext = getFileExtensionFromUri(context, uri);
            if(!TextUtils.isEmpty(ext)){
                result += ("." + ext);
            }
        }

        return result;
    }

    public static int getFileSizeFromUri(Context context, Uri uri){
        if(uri!=null) {
            InputStream in = null;
            try{
                in = context.getContentResolver().openInputStream(uri);
                // Uses available() on a freshly opened stream as the size. It returns -1 for a
                // null URI, a null stream or any exception.
                return in==null? -1 : in.available();
            } catch (Exception e) {
                return -1;
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
            }
        }

        return -1;
    }
    public static int getFileSizeFromUriThrow(Context context, Uri uri){
        InputStream in = null;
        try{
            in = context.getContentResolver().openInputStream(uri);
            // Measures the same way, but an IOException is rethrown unchecked instead of giving
            // -1.
            return in==null? -1 : in.available();
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {

                }
        }
    }

    public static int getFileCountInFolder(File f,boolean countFolders){
        int count = 0;

        if(f.isDirectory() == false)
            return 0;
        File[] allFiles = f.listFiles();
        if(allFiles == null)
            return 0;

        for(File file : allFiles){
            // Subfolders are never counted as entries; their files are added by recursion, and
            // only when countFolders is true. For example, a folder holding a.txt and sub/b.txt
            // gives 2 with countFolders and 1 without.
            if(file.isDirectory()){
                if(countFolders)
                    count+=getFileCountInFolder(file,true);
            }
            else{
                count++;
            }
        }

        return count;
    }

    public static String getFileExtension(File file){
        if(file==null)
            return null;

        // An existing directory gives an empty string, which keeps it apart from a file with no
        // extension (null). The DocumentFile overload below follows the same rules.
        if(file.exists() && file.isDirectory())
            return "";

        return getFileExtension(file.getName());
    }

    public static String getFileExtension(DocumentFile file){
        if(file==null)
            return null;

        if(file.exists() && file.isDirectory())
            return "";

        return getFileExtension(file.getName());
    }

    public static boolean isFileExistFromUri(Context context, Uri uri){
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                null, null);
        // True when the provider query returns a cursor with at least one row.
        boolean exist = cursor!=null && cursor.moveToFirst();
        if(cursor!=null){
            cursor.close();
        }
        return exist;
    }

    public static String readTextFile(Context context, Uri uri, int maxLines){
        InputStream inputStream = null;
        IOException ex = null;
        try {
            StringBuffer content = new StringBuffer();
            inputStream = context.getContentResolver().openInputStream(uri);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            int lineCount = 0;
            if (inputStream != null) {
                while ((line = reader.readLine()) != null) {
                    content.append(line + '\n');
                    // A maxLines of zero or less reads the whole stream. For example, maxLines 2
                    // on the lines a, b, c returns a and b, each followed by a newline.
                    if(maxLines > 0 && ++lineCount >= maxLines){
                        break;
                    }
                }
            }

            return content.toString();
        }catch (IOException fex){
            ex = fex;
        }
        finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (Throwable fe) {
                }
            }
        }

        // The IOException is held until finally has closed the stream, and is then rethrown
        // unchecked.
        if(ex!=null){
            throw sneakyThrow(ex);
        }

        return "";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
