/*
 * Exposes the string resource ids used while exporting and sharing, each field set from the
 * generated R under the same name. Another class named Strings holds a different set of string
 * ids; the import decides which one a caller reads.
 */
package app.res;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class Strings {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Strings() {
    }

    /**
     * Every field keeps its resource's exact name, so a renamed resource makes the matching line
     * fail to compile.
     */
    public static final int cancelling = com.weltenix.smsshare2.R.string.cancelling;
    public static final int compressing = com.weltenix.smsshare2.R.string.compressing;
    public static final int downloading_link_previews = com.weltenix.smsshare2.R.string.downloading_link_previews;
    public static final int exporting = com.weltenix.smsshare2.R.string.exporting;
    public static final int exporting_conversation = com.weltenix.smsshare2.R.string.exporting_conversation;
    public static final int finishing = com.weltenix.smsshare2.R.string.finishing;
    public static final int group_conversation = com.weltenix.smsshare2.R.string.group_conversation;
    public static final int loading_messages = com.weltenix.smsshare2.R.string.loading_messages;
    public static final int no_contacts_name = com.weltenix.smsshare2.R.string.no_contacts_name;
    public static final int preparing = com.weltenix.smsshare2.R.string.preparing;
    public static final int share_signature = com.weltenix.smsshare2.R.string.share_signature;
    public static final int share_subject_format = com.weltenix.smsshare2.R.string.share_subject_format;
    public static final int share_subject_multiple = com.weltenix.smsshare2.R.string.share_subject_multiple;
    public static final int share_title = com.weltenix.smsshare2.R.string.share_title;
}
