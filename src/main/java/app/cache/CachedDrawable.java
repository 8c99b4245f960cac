/*
 * Keeps two counters under the object's lock and, after either one changes, recycles the bitmap
 * once both are zero and the drawable has been displayed at least once. A drawable that was cached
 * but never shown is not recycled here, so dropping it from the cache alone leaves its bitmap
 * intact.
 */
package app.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the image views showing it (setRecycled(true) when one starts,
 * setRecycled(false) when one stops) and whether ImageCache still holds it. Its bitmap is
 * recycled once it has been shown, is shown nowhere and is no longer cached.
 */
public class CachedDrawable extends BitmapDrawable {

    private int displayCount = 0;
    private int cacheCount = 0;
    /**
     * Set once and never cleared; it keeps a freshly decoded bitmap from being recycled before it
     * is first shown.
     */
    private boolean hasBeenDisplayed = false;

    public CachedDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setRecycled(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayCount++;
                hasBeenDisplayed = true;
            } else if (displayCount > 0) {
                displayCount--;
            }
        }
        // Called after the first lock is released; checkState takes the lock again itself.
        checkState();
    }

    void setCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheCount++;
            } else if (cacheCount > 0) {
                cacheCount--;
            }
        }
        checkState();
    }

    public synchronized boolean isValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    private synchronized void checkState() {
        if (cacheCount <= 0 && displayCount <= 0 && hasBeenDisplayed && isValid()) {
            getBitmap().recycle();
        }
    }
}
