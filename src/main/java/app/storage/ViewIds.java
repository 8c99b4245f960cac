/*
 * Exposes the view ids used by the storage package's dialogs, each field set from the same-named
 * id in the generated R.
 */
package app.storage;

/**
 * The app's id resources read through this name; each refers to the one generated R.
 */
public final class ViewIds {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ViewIds() {
    }

    public static final int closeButtonId = com.weltenix.smsshare2.R.id.closeButtonId;
    public static final int confirmButtonId = com.weltenix.smsshare2.R.id.confirmButtonId;
    public static final int menuButtonId = com.weltenix.smsshare2.R.id.menuButtonId;
    public static final int menuItemId = com.weltenix.smsshare2.R.id.menuItemId;
    public static final int newFolderButtonId = com.weltenix.smsshare2.R.id.newFolderButtonId;
    public static final int recyclerViewId = com.weltenix.smsshare2.R.id.recyclerViewId;
    public static final int titleId = com.weltenix.smsshare2.R.id.titleId;
}
