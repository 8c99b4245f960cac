/*
 * Stand-in for the Freshchat Android SDK (FreshchatImageLoaderRequest), which no registry serves. Support chat is a
 * server that can't be had here: see Freshchat for what this stand-in keeps on the device.
 */
package com.freshchat.consumer.sdk;

import android.net.Uri;

public class FreshchatImageLoaderRequest {
    public enum TransformType { NONE, CIRCULAR }

    private final Uri uri;
    private final int targetWidth;
    private final int targetHeight;
    private final TransformType transformToApply;
    private final boolean maintainAspectRatio;

    public FreshchatImageLoaderRequest(Uri uri, int targetWidth, int targetHeight, TransformType transformToApply, boolean maintainAspectRatio) {
        this.uri = uri;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.transformToApply = transformToApply;
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public Uri getUri() {
        return uri;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public TransformType getTransformToApply() {
        return transformToApply;
    }

    public boolean shouldMaintainAspectRatio() {
        return maintainAspectRatio;
    }
}
