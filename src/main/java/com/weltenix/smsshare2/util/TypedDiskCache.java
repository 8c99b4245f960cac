/*
 * Two-level cache of typed values. A 100-entry in-memory LRU sits in front of a DiskCache of JSON
 * strings sized at 20 MB. Gson converts values both ways and has a BitmapDeserializer registered
 * for Bitmap. A memory miss reads the disk and fills memory from it, and writes go to both levels.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Type;

public class TypedDiskCache<T> {

    private final String cacheName;
    private final int maxSizeMb = 20;
    private final Context context;
    private DiskCache diskCache;
    private LruCache<String, T> memoryCache;
    private Gson gson;

    public TypedDiskCache(Context context, String cacheName) {
        this.context = context;
        this.cacheName = cacheName;
        File dir = DiskCache.getDiskCacheDir(context, cacheName);
        this.diskCache = DiskCache.open(context, dir, maxSizeMb *1024L*1024L);
        // sizeOf returns 1, so the limit of 100 counts entries, whatever their size.
        this.memoryCache = new LruCache<String, T>(100){

            @Override
            protected int sizeOf(String key, T value) {
                return 1;
            }
        };
    }

    /**
     * Gson is built once, on first use, and reused.
     */
    private Gson getGson() {
        if (gson == null) {
            BitmapDeserializer bitmapTypeAdapter = new BitmapDeserializer();
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Bitmap.class, bitmapTypeAdapter);
            gson = builder.create();
        }
        return gson;
    }

    public void clear(){
        memoryCache.evictAll();
        diskCache.clear();
        File dir = DiskCache.getDiskCacheDir(context, cacheName);
        // A new DiskCache is opened on the same directory after clearing, and later get and put
        // calls use it.
        diskCache = DiskCache.open(context, dir, maxSizeMb *1024L*1024L);
    }

    /**
     * type supplies the runtime type that Gson needs, because T is erased, for example a TypeToken
     * type for a generic list. Returns null when neither level holds the key.
     */
    public T get(String key, Type type) {
        T value = memoryCache.get(key);
        if (value != null) {
            return value;
        }
        String json = diskCache.get(key);
        if (json == null) {
            return null;
        }
        value = getGson().fromJson(json, type);
        memoryCache.put(key, value);
        return value;
    }

    public void put(String key, T value) {
        memoryCache.put(key, value);
        diskCache.put(key, getGson().toJson(value));
    }
}
