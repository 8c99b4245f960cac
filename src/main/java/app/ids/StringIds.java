/*
 * Exposes string resource ids under this package, each field set from the generated R, so callers
 * here can read them without importing R.
 */
package app.ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringIds {

    private StringIds() {
    }

    /**
     * conversationTitle is the one field whose name differs from its resource: it reads
     * conversationContactsTitle, so a search of the resources for conversationTitle will not find
     * it.
     */
    public static final int conversationTitle = com.weltenix.smsshare2.R.string.conversationContactsTitle;
    public static final int deliveryFailed = com.weltenix.smsshare2.R.string.deliveryFailed;
    public static final int deliverySucceeded = com.weltenix.smsshare2.R.string.deliverySucceeded;
    public static final int exportingMessages = com.weltenix.smsshare2.R.string.exportingMessages;
    public static final int fileNameWithDate = com.weltenix.smsshare2.R.string.fileNameWithDate;
    public static final int footer = com.weltenix.smsshare2.R.string.footer;
    public static final int footerText = com.weltenix.smsshare2.R.string.footerText;
    public static final int messagesCount = com.weltenix.smsshare2.R.string.messagesCount;
    public static final int multiConversationTitle = com.weltenix.smsshare2.R.string.multiConversationTitle;
    public static final int pageNumber = com.weltenix.smsshare2.R.string.pageNumber;
    public static final int savingFile = com.weltenix.smsshare2.R.string.savingFile;
}
