/*
 * Crops each bitmap Picasso loads into a circle by handing it to BitmapUtils.makeRound with the
 * source, returning the rounded result.
 */
package com.weltenix.smsshare2.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the loaded image to a circle (round contact photos).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // Picasso requires the source to be recycled when another bitmap is returned.
        return BitmapUtils.makeRound(source, true);
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so every instance of this transformation shares
        // cached results.
        return "circle";
    }
}
