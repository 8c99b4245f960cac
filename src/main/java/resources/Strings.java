/*
 * Gives string resource ids as static ints, each equal to the generated R string of the same name,
 * so callers write Strings.x where they would write R.string.x. The class is final and has only a
 * private constructor, so it holds constants only and is never instantiated.
 */
package resources;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class Strings {

    private Strings() {
    }

    public static final int accountPickerOk = com.weltenix.smsshare2.R.string.accountPickerOk;
    public static final int accountPickerTitle = com.weltenix.smsshare2.R.string.accountPickerTitle;
    public static final int cancel = com.weltenix.smsshare2.R.string.cancel;
    public static final int docx_message = com.weltenix.smsshare2.R.string.docx_message;
    public static final int docx_title = com.weltenix.smsshare2.R.string.docx_title;
    public static final int no_viewer_message = com.weltenix.smsshare2.R.string.no_viewer_message;
    public static final int no_viewer_title = com.weltenix.smsshare2.R.string.no_viewer_title;
    public static final int open = com.weltenix.smsshare2.R.string.open;
    public static final int open_store = com.weltenix.smsshare2.R.string.open_store;
}
