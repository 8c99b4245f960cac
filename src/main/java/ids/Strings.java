/*
 * Gathers string ids as int constants read from the app's R. These cover theme sharing, uploading
 * and renaming, plus the app name, download link and file-provider authority. Each constant holds
 * the same id as the R.string field it reads, so resources resolve it the same way.
 */
package ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class Strings {

    /**
     * Private so no instance is made; only the static ids are used.
     */
    private Strings() {
    }

    public static final int app_download_link = com.weltenix.smsshare2.R.string.app_download_link;
    public static final int app_name = com.weltenix.smsshare2.R.string.app_name;
    public static final int cancel = com.weltenix.smsshare2.R.string.cancel;
    public static final int error_empty_theme_name = com.weltenix.smsshare2.R.string.error_empty_theme_name;
    public static final int file_provider_authority = com.weltenix.smsshare2.R.string.file_provider_authority;
    public static final int rename = com.weltenix.smsshare2.R.string.rename;
    public static final int share_theme_subject = com.weltenix.smsshare2.R.string.share_theme_subject;
    public static final int share_theme_text = com.weltenix.smsshare2.R.string.share_theme_text;
    public static final int theme_already_published = com.weltenix.smsshare2.R.string.theme_already_published;
    public static final int theme_name_exists_message = com.weltenix.smsshare2.R.string.theme_name_exists_message;
    public static final int theme_name_exists_title = com.weltenix.smsshare2.R.string.theme_name_exists_title;
    public static final int uploading_theme = com.weltenix.smsshare2.R.string.uploading_theme;
}
