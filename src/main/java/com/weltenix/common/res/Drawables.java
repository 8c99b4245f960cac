/*
 * Exposes the drawable id contact from the generated R under this package; the class has no
 * instances.
 */
package com.weltenix.common.res;

/**
 * The app's drawable resources read through this name; each refers to the one generated R.
 */
public final class Drawables {

    private Drawables() {
    }

    public static final int contact = com.weltenix.smsshare2.R.drawable.contact;
}
