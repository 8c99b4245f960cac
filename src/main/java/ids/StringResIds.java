/*
 * Holds the string ids of the default settings values as int constants, so callers take them from
 * this holder rather than from the app's R. Each constant carries the same value as the R.string
 * field of the same name, so either can be passed wherever a string resource id is expected.
 */
package ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringResIds {

    /**
     * Private so the class is never instantiated; it only carries static constants.
     */
    private StringResIds() {
    }

    public static final int default_attachment_text_format = com.weltenix.smsshare2.R.string.default_attachment_text_format;
    public static final int default_back_image = com.weltenix.smsshare2.R.string.default_back_image;
    public static final int default_date_format = com.weltenix.smsshare2.R.string.default_date_format;
    public static final int default_filenames = com.weltenix.smsshare2.R.string.default_filenames;
    public static final int default_font_name = com.weltenix.smsshare2.R.string.default_font_name;
    public static final int default_header_text_format = com.weltenix.smsshare2.R.string.default_header_text_format;
    public static final int default_message_text_format = com.weltenix.smsshare2.R.string.default_message_text_format;
    public static final int default_my_name = com.weltenix.smsshare2.R.string.default_my_name;
    public static final int default_my_phone = com.weltenix.smsshare2.R.string.default_my_phone;
    public static final int default_pdf_password = com.weltenix.smsshare2.R.string.default_pdf_password;
    public static final int default_share_method = com.weltenix.smsshare2.R.string.default_share_method;
    public static final int default_spreadsheet_style = com.weltenix.smsshare2.R.string.default_spreadsheet_style;
    public static final int default_zip_password = com.weltenix.smsshare2.R.string.default_zip_password;
}
