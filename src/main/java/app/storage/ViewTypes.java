/*
 * Exposes layout resource ids under this package. Each field is a layout id from the generated R.
 */
package app.storage;

/**
 * The app's layout resources read through this name; each refers to the one generated R.
 */
public final class ViewTypes {

    private ViewTypes() {
    }

    public static final int BASIC = com.weltenix.smsshare2.R.layout.BASIC;
    public static final int FILE = com.weltenix.smsshare2.R.layout.FILE;
    public static final int FOLDER = com.weltenix.smsshare2.R.layout.FOLDER;
    public static final int ZIP_ENTRY = com.weltenix.smsshare2.R.layout.ZIP_ENTRY;
    public static final int dialogLayout = com.weltenix.smsshare2.R.layout.dialogLayout;
}
