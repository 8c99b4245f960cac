/*
 * Exposes the string resource ids shared by the common code, each field set from the same-named
 * string in the generated R. Another class named Strings holds a different set of ids; the import
 * decides which one a caller reads.
 */
package com.weltenix.common.res;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class Strings {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Strings() {
    }

    public static final int app_link = com.weltenix.smsshare2.R.string.app_link;
    public static final int failed = com.weltenix.smsshare2.R.string.failed;
    public static final int header = com.weltenix.smsshare2.R.string.header;
    public static final int messages_counter = com.weltenix.smsshare2.R.string.messages_counter;
    public static final int ok = com.weltenix.smsshare2.R.string.ok;
    public static final int print_html_message = com.weltenix.smsshare2.R.string.print_html_message;
    public static final int progress_compressing_attachments = com.weltenix.smsshare2.R.string.progress_compressing_attachments;
    public static final int queued = com.weltenix.smsshare2.R.string.queued;
    public static final int signature = com.weltenix.smsshare2.R.string.signature;
}
