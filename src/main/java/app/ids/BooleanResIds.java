/*
 * Aliases every bool resource ID of the generated R under app.ids. Each field equals the R.bool
 * field of the same name, and all of them carry the default_ prefix.
 */
package app.ids;

/**
 * The app's bool resources read through this name; each refers to the one generated R.
 */
public final class BooleanResIds {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private BooleanResIds() {
    }

    /**
     * Each value is a resource ID, not the flag itself. The true or false setting comes from a
     * lookup such as Resources.getBoolean(default_convert_rcs_to_mms), which can differ by
     * resource configuration.
     */
    public static final int default_convert_rcs_to_mms = com.weltenix.smsshare2.R.bool.default_convert_rcs_to_mms;
    public static final int default_create_restore = com.weltenix.smsshare2.R.bool.default_create_restore;
    public static final int default_enable_message_numbering = com.weltenix.smsshare2.R.bool.default_enable_message_numbering;
    public static final int default_export_link_previews = com.weltenix.smsshare2.R.bool.default_export_link_previews;
    public static final int default_export_media = com.weltenix.smsshare2.R.bool.default_export_media;
    public static final int default_hide_footer = com.weltenix.smsshare2.R.bool.default_hide_footer;
    public static final int default_hide_header = com.weltenix.smsshare2.R.bool.default_hide_header;
    public static final int default_html_shrink_photos = com.weltenix.smsshare2.R.bool.default_html_shrink_photos;
    /**
     * default_html_splitting and default_pdf_splitting share their stems with
     * default_html_splitting_count and default_pdf_splitting_count in IntResIds. Those are integer
     * resources with IDs of their own.
     */
    public static final int default_html_splitting = com.weltenix.smsshare2.R.bool.default_html_splitting;
    public static final int default_pdf_numbering = com.weltenix.smsshare2.R.bool.default_pdf_numbering;
    public static final int default_pdf_splitting = com.weltenix.smsshare2.R.bool.default_pdf_splitting;
    public static final int default_photos_numbering = com.weltenix.smsshare2.R.bool.default_photos_numbering;
    public static final int default_photos_trim = com.weltenix.smsshare2.R.bool.default_photos_trim;
    public static final int default_remove_duplicates = com.weltenix.smsshare2.R.bool.default_remove_duplicates;
    public static final int default_searchable_pdf = com.weltenix.smsshare2.R.bool.default_searchable_pdf;
    public static final int default_should_compress = com.weltenix.smsshare2.R.bool.default_should_compress;
    public static final int default_show_dates_with_messages = com.weltenix.smsshare2.R.bool.default_show_dates_with_messages;
    public static final int default_show_icons = com.weltenix.smsshare2.R.bool.default_show_icons;
    public static final int default_show_messages_count = com.weltenix.smsshare2.R.bool.default_show_messages_count;
    public static final int default_show_mms_links = com.weltenix.smsshare2.R.bool.default_show_mms_links;
    public static final int default_show_preview_dialog = com.weltenix.smsshare2.R.bool.default_show_preview_dialog;
    /**
     * Sorting is by ASCII order of the names, so default_show_preview_dialog precedes
     * default_show_previews_in_screen because '_' sorts before 's'.
     */
    public static final int default_show_previews_in_screen = com.weltenix.smsshare2.R.bool.default_show_previews_in_screen;
    public static final int default_show_seconds = com.weltenix.smsshare2.R.bool.default_show_seconds;
    public static final int default_show_theme_dialog = com.weltenix.smsshare2.R.bool.default_show_theme_dialog;
    public static final int default_use_24_hour_format = com.weltenix.smsshare2.R.bool.default_use_24_hour_format;
    public static final int default_word_compress_photos = com.weltenix.smsshare2.R.bool.default_word_compress_photos;
    public static final int default_word_embed_fonts = com.weltenix.smsshare2.R.bool.default_word_embed_fonts;
    public static final int default_word_page_numbering = com.weltenix.smsshare2.R.bool.default_word_page_numbering;
    /**
     * Like every entry here this is a bool resource, so it can yield only true or false.
     */
    public static final int default_zip_password = com.weltenix.smsshare2.R.bool.default_zip_password;
}
