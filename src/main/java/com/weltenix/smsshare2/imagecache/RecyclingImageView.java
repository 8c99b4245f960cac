/*
 * Flags CachedDrawable instances, including those nested in layer drawables, as they are set on or
 * replaced in this image view. A newly set drawable gets setRecycled(true), and the drawable it
 * replaces gets setRecycled(false). setImageResource only clears the flag on the replaced
 * drawable.
 */
package com.weltenix.smsshare2.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.cache.CachedDrawable;

public class RecyclingImageView extends AppCompatImageView {
    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Walks into layer drawables so every cached drawable gets the flag
    private static void recycleDrawable(Drawable drawable, boolean recycle) {
        // Other drawable types are left untouched, and nested LayerDrawables recurse to any depth.
        if (drawable instanceof CachedDrawable) {
            CachedDrawable cd = (CachedDrawable) drawable;
            cd.setRecycled(recycle);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0, layerCount = ld.getNumberOfLayers(); i < layerCount; i++) {
                recycleDrawable(ld.getDrawable(i), recycle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable oldDawable = getDrawable();
        super.setImageDrawable(drawable);
        recycleDrawable(drawable, true);

        // Skipping the same instance keeps a drawable that is set again from losing the flag it
        // was just given.
        if (drawable != oldDawable) {
            recycleDrawable(oldDawable, false);
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable oldDrawable = getDrawable();
        super.setImageResource(resId);
        // The drawable loaded from the resource is not flagged.
        recycleDrawable(oldDrawable, false);
    }
}
