/*
 * Exposes the string resource ids used by this package's dialogs, pickers and preview code, each
 * field set from the generated R. The class is a plain holder with no behaviour, and nothing in it
 * depends on call order.
 */
package app.ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringRes {

    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * meant to be read.
     */
    private StringRes() {
    }

    /**
     * Every field keeps the exact name of its resource, so renaming or removing a resource in the
     * generated R makes the matching line here fail to compile.
     */
    public static final int alertTitle = com.weltenix.smsshare2.R.string.alertTitle;
    public static final int allCategories = com.weltenix.smsshare2.R.string.allCategories;
    /**
     * The storage package's StringIds has its own cancelButton field set from the same resource,
     * so both names give the same id.
     */
    public static final int cancelButton = com.weltenix.smsshare2.R.string.cancelButton;
    public static final int columnPickerTitle = com.weltenix.smsshare2.R.string.columnPickerTitle;
    public static final int confirmPositiveButton = com.weltenix.smsshare2.R.string.confirmPositiveButton;
    public static final int confirmTitle = com.weltenix.smsshare2.R.string.confirmTitle;
    public static final int defaultAlertMessage = com.weltenix.smsshare2.R.string.defaultAlertMessage;
    public static final int dismissButton = com.weltenix.smsshare2.R.string.dismissButton;
    public static final int faqButton = com.weltenix.smsshare2.R.string.faqButton;
    public static final int folderPickerMissing = com.weltenix.smsshare2.R.string.folderPickerMissing;
    public static final int label_export_preparation_phase1 = com.weltenix.smsshare2.R.string.label_export_preparation_phase1;
    public static final int label_export_preparation_phase2 = com.weltenix.smsshare2.R.string.label_export_preparation_phase2;
    public static final int label_header = com.weltenix.smsshare2.R.string.label_header;
    public static final int label_messages_count = com.weltenix.smsshare2.R.string.label_messages_count;
    public static final int label_social_footer = com.weltenix.smsshare2.R.string.label_social_footer;
    public static final int noPatternSelected = com.weltenix.smsshare2.R.string.noPatternSelected;
    public static final int preview_error = com.weltenix.smsshare2.R.string.preview_error;
    public static final int readArticleButton = com.weltenix.smsshare2.R.string.readArticleButton;
    public static final int storageDropbox = com.weltenix.smsshare2.R.string.storageDropbox;
    public static final int storageFolder = com.weltenix.smsshare2.R.string.storageFolder;
    public static final int storageGoogleDrive = com.weltenix.smsshare2.R.string.storageGoogleDrive;
    public static final int storageOneDrive = com.weltenix.smsshare2.R.string.storageOneDrive;
    public static final int tabLocal = com.weltenix.smsshare2.R.string.tabLocal;
    public static final int tabOnline = com.weltenix.smsshare2.R.string.tabOnline;
    public static final int themeAuthorFormat = com.weltenix.smsshare2.R.string.themeAuthorFormat;
    public static final int themeListTitle = com.weltenix.smsshare2.R.string.themeListTitle;
}
