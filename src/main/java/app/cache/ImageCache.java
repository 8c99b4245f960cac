/*
 * One lazily created LruCache that sizes entries by bitmap bytes and tells each drawable through
 * setCached when it enters and leaves. Those calls are what allow CachedDrawable to recycle
 * bitmaps that are neither cached nor shown.
 */
package app.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * Process-wide memory cache of preview drawables, keyed by the callers' "uri,width[,height]"
 * strings. It holds up to an eighth of the heap, measured in bitmap bytes.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, CachedDrawable> cache;

    private ImageCache(int maxBytes) {
        cache = new LruCache<String, CachedDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, CachedDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // A drawable without a bitmap counts as 1, so no entry is free and every one adds
                // to the limit.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CachedDrawable oldValue, CachedDrawable newValue) {
                // Runs on eviction, removal and replacement alike, balancing the setCached(true)
                // made in put.
                oldValue.setCached(false);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            // E.g. a 256 MB heap gives a 32 MB cache; the min keeps the byte count within int
            // range.
            instance = new ImageCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    /**
     * A drawable whose bitmap has been recycled is dropped and null returned.
     */
    public CachedDrawable get(String key) {
        if (key == null) {
            return null;
        }
        CachedDrawable drawable = cache.get(key);
        if (drawable != null && !drawable.isValid()) {
            cache.remove(key);
            return null;
        }
        return drawable;
    }

    public void put(String key, CachedDrawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        // Marked cached before insertion; if the key already held a drawable, entryRemoved
        // releases that old one.
        drawable.setCached(true);
        cache.put(key, drawable);
    }
}
