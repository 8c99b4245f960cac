package com.weltenix.smsshare2;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * The host's part, for every run (robolectric.properties): Robolectric's own shadow of
 * MediaStore.Images.Media makes getBitmap return a blank 100 x 100 bitmap whatever the URI. This
 * one takes its place and shadows nothing, so the phone's own getBitmap runs: it decodes the
 * URI's stream.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {
}
