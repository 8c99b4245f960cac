/*
 * Holds string ids for labels and count formats as int constants. Each has the value of the
 * R.string field of the same name, so resource lookups can take them directly.
 */
package res;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringIds {

    /**
     * Private constructor: the class only carries static ids.
     */
    private StringIds() {
    }

    public static final int addMediaLabel = com.weltenix.smsshare2.R.string.addMediaLabel;
    public static final int allConversations = com.weltenix.smsshare2.R.string.allConversations;
    public static final int conversationsCountFormat = com.weltenix.smsshare2.R.string.conversationsCountFormat;
    public static final int daysCountFormat = com.weltenix.smsshare2.R.string.daysCountFormat;
    public static final int noConversations = com.weltenix.smsshare2.R.string.noConversations;
    public static final int restorableLabel = com.weltenix.smsshare2.R.string.restorableLabel;
    public static final int zipLabel = com.weltenix.smsshare2.R.string.zipLabel;
}
