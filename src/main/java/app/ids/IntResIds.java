/*
 * Aliases the app's integer resource IDs of the generated R under app.ids. Every field equals the
 * R.integer field of the same name, and all of them carry the default_ prefix.
 */
package app.ids;

/**
 * The app's integer resources read through this name; each refers to the one generated R.
 */
public final class IntResIds {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private IntResIds() {
    }

    /**
     * Values are resource IDs, not the numbers themselves. Using default_html_splitting_count in
     * arithmetic would use the ID, so read it through Resources.getInteger first.
     */
    public static final int default_html_splitting_count = com.weltenix.smsshare2.R.integer.default_html_splitting_count;
    public static final int default_icons_size = com.weltenix.smsshare2.R.integer.default_icons_size;
    public static final int default_image_max_height = com.weltenix.smsshare2.R.integer.default_image_max_height;
    public static final int default_keep_files = com.weltenix.smsshare2.R.integer.default_keep_files;
    public static final int default_messages_sort_direction = com.weltenix.smsshare2.R.integer.default_messages_sort_direction;
    /**
     * default_page_height, default_page_margin and default_page_width are plain integer resources,
     * which carry no unit the way dimension resources do.
     */
    public static final int default_page_height = com.weltenix.smsshare2.R.integer.default_page_height;
    public static final int default_page_margin = com.weltenix.smsshare2.R.integer.default_page_margin;
    public static final int default_page_width = com.weltenix.smsshare2.R.integer.default_page_width;
    public static final int default_pdf_splitting_count = com.weltenix.smsshare2.R.integer.default_pdf_splitting_count;
    /**
     * The format and method entries are integers, so each choice is a number held in the resource
     * value; what each number means is not defined in this class.
     */
    public static final int default_photo_format = com.weltenix.smsshare2.R.integer.default_photo_format;
    public static final int default_photos_quality = com.weltenix.smsshare2.R.integer.default_photos_quality;
    public static final int default_share_format = com.weltenix.smsshare2.R.integer.default_share_format;
    public static final int default_spreadsheet_format = com.weltenix.smsshare2.R.integer.default_spreadsheet_format;
    public static final int default_spreadsheet_multi_method = com.weltenix.smsshare2.R.integer.default_spreadsheet_multi_method;
    public static final int default_storage_method = com.weltenix.smsshare2.R.integer.default_storage_method;
    public static final int default_text_font_size = com.weltenix.smsshare2.R.integer.default_text_font_size;
    public static final int default_title_format = com.weltenix.smsshare2.R.integer.default_title_format;
    public static final int default_website_screenshots_for_previews = com.weltenix.smsshare2.R.integer.default_website_screenshots_for_previews;
    public static final int default_word_compression_level = com.weltenix.smsshare2.R.integer.default_word_compression_level;
    public static final int default_word_photos_quality = com.weltenix.smsshare2.R.integer.default_word_photos_quality;
    public static final int default_xip_level = com.weltenix.smsshare2.R.integer.default_xip_level;
}
