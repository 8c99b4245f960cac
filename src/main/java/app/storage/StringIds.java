/*
 * Exposes the string resource ids used by the storage package's folder picker, archive browser and
 * password prompt, each field set from the generated R. It holds constants only and has no
 * behaviour or call order.
 */
package app.storage;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringIds {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private StringIds() {
    }

    /**
     * Every field keeps its resource's exact name, so a renamed resource makes the matching line
     * fail to compile.
     */
    public static final int appFilesName = com.weltenix.smsshare2.R.string.appFilesName;
    /**
     * cancelButton reads the same resource as StringRes.cancelButton in the ids package, so both
     * give the same id.
     */
    public static final int cancelButton = com.weltenix.smsshare2.R.string.cancelButton;
    public static final int emptyArchiveMessage = com.weltenix.smsshare2.R.string.emptyArchiveMessage;
    public static final int externalStorageDescription = com.weltenix.smsshare2.R.string.externalStorageDescription;
    public static final int externalStorageName = com.weltenix.smsshare2.R.string.externalStorageName;
    public static final int folderCreateFailed = com.weltenix.smsshare2.R.string.folderCreateFailed;
    public static final int internalStorageDescription = com.weltenix.smsshare2.R.string.internalStorageDescription;
    public static final int internalStorageName = com.weltenix.smsshare2.R.string.internalStorageName;
    /**
     * loadErrorFormat is the only field here whose name ends in Format.
     */
    public static final int loadErrorFormat = com.weltenix.smsshare2.R.string.loadErrorFormat;
    public static final int newFolderTitle = com.weltenix.smsshare2.R.string.newFolderTitle;
    public static final int okButton = com.weltenix.smsshare2.R.string.okButton;
    public static final int passwordHint = com.weltenix.smsshare2.R.string.passwordHint;
    public static final int passwordTitle = com.weltenix.smsshare2.R.string.passwordTitle;
    public static final int rootDescription = com.weltenix.smsshare2.R.string.rootDescription;
    public static final int selectFolderButton = com.weltenix.smsshare2.R.string.selectFolderButton;
    public static final int selectFolderTitle = com.weltenix.smsshare2.R.string.selectFolderTitle;
    public static final int wrongPasswordMessage = com.weltenix.smsshare2.R.string.wrongPasswordMessage;
}
