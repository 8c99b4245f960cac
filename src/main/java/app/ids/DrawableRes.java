/*
 * Aliases the app's drawable resource IDs of the generated R under app.ids. Each field equals the
 * R.drawable field of the same name, so callers get identical IDs whichever name they use.
 */
package app.ids;

/**
 * The app's drawable resources read through this name; each refers to the one generated R.
 */
public final class DrawableRes {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private DrawableRes() {
    }

    /**
     * Each value is an ID to pass to a lookup such as ContextCompat.getDrawable or
     * ImageView.setImageResource; nothing is loaded when this class is used.
     */
    public static final int avatar_semibold_bg = com.weltenix.smsshare2.R.drawable.avatar_semibold_bg;
    /**
     * cancel and cancelIcon are distinct drawables with distinct IDs, as are contactIcon,
     * ic_contact and ic_contact_placeholder below.
     */
    public static final int cancel = com.weltenix.smsshare2.R.drawable.cancel;
    public static final int cancelIcon = com.weltenix.smsshare2.R.drawable.cancelIcon;
    public static final int cloudIcon = com.weltenix.smsshare2.R.drawable.cloudIcon;
    public static final int contactIcon = com.weltenix.smsshare2.R.drawable.contactIcon;
    public static final int defaultAvatar = com.weltenix.smsshare2.R.drawable.defaultAvatar;
    public static final int dialogIcon = com.weltenix.smsshare2.R.drawable.dialogIcon;
    public static final int empty_contact_icon = com.weltenix.smsshare2.R.drawable.empty_contact_icon;
    public static final int exporting = com.weltenix.smsshare2.R.drawable.exporting;
    /**
     * google_drive and storageGoogleDrive are likewise two separate resources.
     */
    public static final int google_drive = com.weltenix.smsshare2.R.drawable.google_drive;
    public static final int groupIcon = com.weltenix.smsshare2.R.drawable.groupIcon;
    public static final int ic_article = com.weltenix.smsshare2.R.drawable.ic_article;
    public static final int ic_check = com.weltenix.smsshare2.R.drawable.ic_check;
    public static final int ic_checklist = com.weltenix.smsshare2.R.drawable.ic_checklist;
    /**
     * Order is ASCII by name, so ic_contact precedes ic_contact_placeholder because a prefix sorts
     * before any longer name that starts with it.
     */
    public static final int ic_contact = com.weltenix.smsshare2.R.drawable.ic_contact;
    public static final int ic_contact_placeholder = com.weltenix.smsshare2.R.drawable.ic_contact_placeholder;
    public static final int ic_deselect_all = com.weltenix.smsshare2.R.drawable.ic_deselect_all;
    public static final int ic_event = com.weltenix.smsshare2.R.drawable.ic_event;
    public static final int ic_group = com.weltenix.smsshare2.R.drawable.ic_group;
    public static final int ic_journal = com.weltenix.smsshare2.R.drawable.ic_journal;
    public static final int ic_sett_autorefresh = com.weltenix.smsshare2.R.drawable.ic_sett_autorefresh;
    public static final int my_photo_placeholder = com.weltenix.smsshare2.R.drawable.my_photo_placeholder;
    public static final int notificationLargeIcon = com.weltenix.smsshare2.R.drawable.notificationLargeIcon;
    public static final int notificationSmallIcon = com.weltenix.smsshare2.R.drawable.notificationSmallIcon;
    public static final int preview_csv = com.weltenix.smsshare2.R.drawable.preview_csv;
    public static final int preview_html = com.weltenix.smsshare2.R.drawable.preview_html;
    /**
     * preview_pdf shares its name with LayoutRes.preview_pdf, but one is a drawable and the other
     * a layout. Their IDs differ, and the two cannot stand in for each other.
     */
    public static final int preview_pdf = com.weltenix.smsshare2.R.drawable.preview_pdf;
    public static final int preview_photos = com.weltenix.smsshare2.R.drawable.preview_photos;
    public static final int preview_text = com.weltenix.smsshare2.R.drawable.preview_text;
    public static final int storageDropbox = com.weltenix.smsshare2.R.drawable.storageDropbox;
    public static final int storageFolder = com.weltenix.smsshare2.R.drawable.storageFolder;
    public static final int storageGoogleDrive = com.weltenix.smsshare2.R.drawable.storageGoogleDrive;
    public static final int storageOneDrive = com.weltenix.smsshare2.R.drawable.storageOneDrive;
    public static final int toastIcon = com.weltenix.smsshare2.R.drawable.toastIcon;
    public static final int waiting = com.weltenix.smsshare2.R.drawable.waiting;
}
