/*
 * Stores string values on disk, one file per key, named "cache_" plus the URL-encoded key. An
 * in-memory index maps each key to its file path in access order, so the least recently used entry
 * is evicted first. Callers get an instance from open, which checks the directory first. get and
 * put share the index lock and update the entry count and byte total that trimToSize checks
 * against the limits. Files left on disk by an earlier instance are indexed only when get finds
 * them.
 */
package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache {

    /**
     * Limits deletion in clear to files this cache names.
     */
    private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("cache_");
        }
    };

    private final Map<String, String> entries;
    private final File directory;
    private final int maxEntries;
    private long maxSize;
    private int entryCount;
    private int totalSize;
    private Bitmap.CompressFormat compressFormat;
    private int quality;

    private DiskCache(File directory, long maxSize) {
        this.entryCount = 0;
        this.totalSize = 0;
        // The entry limit is fixed at 64 whatever the caller passes.
        this.maxEntries = 64;
        this.maxSize = 5 * 1024 * 1024;
        this.compressFormat = Bitmap.CompressFormat.JPEG;
        this.quality = 70;
        // The third argument true makes iteration follow access order, so the first entry is the
        // least recently read or written; a get on this map counts as an access.
        this.entries = (Map<String, String>) Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
        this.directory = directory;
        // The maxSize argument replaces the 5 MiB default set above.
        this.maxSize = maxSize;
    }

    private static void deleteCacheFiles(File directory) {
        for (File file : directory.listFiles(DiskCache.CACHE_FILTER)) {
            file.delete();
        }
    }

    public static String createFilePath(File parentDir, String key) {
        try {
            // Asterisks are dropped before encoding, so "a b*c" becomes "a+bc" and the file
            // "cache_a+bc"; keys that differ only by asterisks share one file.
            final String filename = URLEncoder.encode(key.replace("*", ""), "UTF-8");
            return parentDir.getAbsolutePath() + File.separator + "cache_" + filename;
        } catch (UnsupportedEncodingException e) {
            Log.e("DiskLruCache", "createFilePath - " + e);
            return null;
        }
    }

    private void trimToSize() {
        int i = 0;
        // At most four entries are evicted per call, so one put can leave the cache over its
        // limits until later puts trim further.
        while (i < 4 && (this.entryCount > this.maxEntries || this.totalSize > this.maxSize)) {
            Map.Entry<String, String> eldestEntry = this.entries.entrySet().iterator().next();
            final File eldestFile = new File(eldestEntry.getValue());
            final long eldestFileSize = eldestFile.length();
            this.entries.remove(eldestEntry.getKey());
            eldestFile.delete();
            this.entryCount = this.entries.size();
            // Subtracts the length measured before deletion, matching what addEntry added for an
            // unchanged file.
            this.totalSize -= eldestFileSize;
            ++i;
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        // The app's internal cache is used only when external storage is both not mounted and
        // removable; otherwise the external cache directory is used.
        String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && DiskCacheUtils.isExternalStorageRemovable() ? context
                .getCacheDir().getPath() : DiskCacheUtils.getCacheDirectory(context).getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static DiskCache open(Context context, File directory, long maxSize) {
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Returns null instead of a cache when the directory cannot be created or written, or when
        // usable space is not strictly greater than maxSize; with maxSize 5 MiB and exactly 5 MiB
        // free, open fails.
        if (!directory.isDirectory() || !directory.canWrite()
                || DiskCacheUtils.getAvailableSpace(directory) <= maxSize) {
            return null;
        }
        return new DiskCache(directory, maxSize);
    }

    private void addEntry(String key, String path) {
        this.entries.put(key, path);
        this.entryCount = this.entries.size();
        // The total counts the file's size on disk, not the string length.
        this.totalSize += new File(path).length();
    }

    private String readFile(String filePath) {
        final File file = new File(filePath);
        byte[] buffer = new byte[(int) file.length()];
        boolean error = false;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            stream.read(buffer);
        } catch (IOException e) {
            error = true;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
        // Decodes with the platform default charset, the same one writeFile encodes with, so a
        // value reads back as written.
        return error ? null : new String(buffer);
    }

    private boolean writeFile(String content, String filePath) throws IOException {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(filePath);
            stream.write(content.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    public void clear() {
        synchronized (this.entries) {
            // Removes every "cache_" file in the directory, including files this instance never
            // indexed.
            deleteCacheFiles(this.directory);
            this.entries.clear();
            this.entryCount = 0;
            this.totalSize = 0;
        }
    }

    public String get(String key) {
        synchronized (this.entries) {
            // If file path has already been added to the index, try to get from there
            String filepath = this.entries.get(key);
            if (filepath != null) {
                return readFile(filepath);
            }

            // Otherwise check if the file already exists on disk
            filepath = createFilePath(this.directory, key);
            // A file left by an earlier run is taken into the index here, which also counts it
            // toward the limits.
            if (new File(filepath).exists()) {
                addEntry(key, filepath);
                return readFile(filepath);
            }
        }
        return null;
    }

    public void put(String key, String value) {
        synchronized (this.entries) {
            // Only add a key-value once
            if (this.entries.get(key) == null) {
                try {
                    String filepath = createFilePath(this.directory, key);
                    if (writeFile(value, filepath)) {
                        addEntry(key, filepath);
                        trimToSize();
                    }
                } catch (FileNotFoundException e) {
                    Log.e("DiskLruCache", "Error in put: " + e.getMessage());
                } catch (IOException e) {
                    Log.e("DiskLruCache", "Error in put: " + e.getMessage());
                }
            }
        }
    }


    public static class DiskCacheUtils {
        @SuppressLint("NewApi")
        public static File getCacheDirectory(Context context) {
            if (isExternalCacheSupported()) {
                return context.getExternalCacheDir();
            }
            String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
            return new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
        }

        public static boolean isExternalCacheSupported() {
            // Always true, so getCacheDirectory always returns the context's external cache
            // directory.
            return true;
        }


        @SuppressLint("NewApi")
        public static long getAvailableSpace(File dir) {
            return dir.getUsableSpace();
        }

        @SuppressLint("NewApi")
        public static boolean isExternalStorageRemovable() {
            return Environment.isExternalStorageRemovable();
        }
    }

}
