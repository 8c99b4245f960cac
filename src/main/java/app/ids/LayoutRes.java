/*
 * Aliases the app's layout resource IDs of the generated R under app.ids for use with inflation
 * calls. Each field equals the R.layout field of the same name. Fields run in ASCII order, so
 * where two names first differ, an uppercase letter sorts before an underscore.
 */
package app.ids;

/**
 * The app's layout resources read through this name; each refers to the one generated R.
 */
public final class LayoutRes {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private LayoutRes() {
    }

    /**
     * Each value is passed to a call such as LayoutInflater.inflate or setContentView; this class
     * itself inflates nothing.
     */
    public static final int activity_customize = com.weltenix.smsshare2.R.layout.activity_customize;
    public static final int activity_diagnose = com.weltenix.smsshare2.R.layout.activity_diagnose;
    public static final int activity_dialog_progress = com.weltenix.smsshare2.R.layout.activity_dialog_progress;
    public static final int activity_faq_list = com.weltenix.smsshare2.R.layout.activity_faq_list;
    public static final int activity_import_theme = com.weltenix.smsshare2.R.layout.activity_import_theme;
    /**
     * ASCII order puts animatedErrorDialog before animated_dialog because 'E' sorts before '_'.
     * The two are separate layouts with separate IDs.
     */
    public static final int animatedErrorDialog = com.weltenix.smsshare2.R.layout.animatedErrorDialog;
    public static final int animated_dialog = com.weltenix.smsshare2.R.layout.animated_dialog;
    public static final int attachment_file = com.weltenix.smsshare2.R.layout.attachment_file;
    public static final int automationCreatedDialog = com.weltenix.smsshare2.R.layout.automationCreatedDialog;
    public static final int betaAlertDialog = com.weltenix.smsshare2.R.layout.betaAlertDialog;
    public static final int colorPickerFragment = com.weltenix.smsshare2.R.layout.colorPickerFragment;
    public static final int columnPickerItem = com.weltenix.smsshare2.R.layout.columnPickerItem;
    public static final int dataColItem = com.weltenix.smsshare2.R.layout.dataColItem;
    public static final int dialog_font_picker = com.weltenix.smsshare2.R.layout.dialog_font_picker;
    public static final int dialog_input_box = com.weltenix.smsshare2.R.layout.dialog_input_box;
    public static final int dialog_new_saved_location = com.weltenix.smsshare2.R.layout.dialog_new_saved_location;
    public static final int dialog_page_size = com.weltenix.smsshare2.R.layout.dialog_page_size;
    public static final int dialog_theme_preview = com.weltenix.smsshare2.R.layout.dialog_theme_preview;
    public static final int downloadMessagesDialog = com.weltenix.smsshare2.R.layout.downloadMessagesDialog;
    public static final int faq_item = com.weltenix.smsshare2.R.layout.faq_item;
    public static final int formattingLayout = com.weltenix.smsshare2.R.layout.formattingLayout;
    /**
     * fragmentExport, fragmentFileFormat and fragmentFileNames precede
     * fragment_conversations_dialog by the same rule.
     */
    public static final int fragmentExport = com.weltenix.smsshare2.R.layout.fragmentExport;
    public static final int fragmentFileFormat = com.weltenix.smsshare2.R.layout.fragmentFileFormat;
    public static final int fragmentFileNames = com.weltenix.smsshare2.R.layout.fragmentFileNames;
    /**
     * Not every layout has an alias here. OnlinePatternsFragment inflates
     * R.layout.fragment_online_patterns straight from R, and no field for it appears in this
     * class.
     */
    public static final int fragment_conversations_dialog = com.weltenix.smsshare2.R.layout.fragment_conversations_dialog;
    public static final int fragment_customize_search_result = com.weltenix.smsshare2.R.layout.fragment_customize_search_result;
    public static final int fragment_my_details = com.weltenix.smsshare2.R.layout.fragment_my_details;
    public static final int fragment_pdf = com.weltenix.smsshare2.R.layout.fragment_pdf;
    public static final int fragment_share_type = com.weltenix.smsshare2.R.layout.fragment_share_type;
    public static final int garbeTro = com.weltenix.smsshare2.R.layout.garbeTro;
    public static final int generalLayout = com.weltenix.smsshare2.R.layout.generalLayout;
    public static final int item_font = com.weltenix.smsshare2.R.layout.item_font;
    public static final int item_share_type = com.weltenix.smsshare2.R.layout.item_share_type;
    public static final int item_theme = com.weltenix.smsshare2.R.layout.item_theme;
    public static final int item_vcal_node = com.weltenix.smsshare2.R.layout.item_vcal_node;
    public static final int layout_contact_us = com.weltenix.smsshare2.R.layout.layout_contact_us;
    public static final int list_item_conversation = com.weltenix.smsshare2.R.layout.list_item_conversation;
    public static final int patternItem = com.weltenix.smsshare2.R.layout.patternItem;
    public static final int placeholderItem = com.weltenix.smsshare2.R.layout.placeholderItem;
    /**
     * preview_pdf has the same name as DrawableRes.preview_pdf but is a layout resource, so its ID
     * is a different int, and the two cannot stand in for each other.
     */
    public static final int preview_pdf = com.weltenix.smsshare2.R.layout.preview_pdf;
    public static final int preview_progress = com.weltenix.smsshare2.R.layout.preview_progress;
    /**
     * progress_dialog and activity_dialog_progress are two distinct layouts, and the word order in
     * the name decides which one is inflated.
     */
    public static final int progress_dialog = com.weltenix.smsshare2.R.layout.progress_dialog;
    public static final int remote_video = com.weltenix.smsshare2.R.layout.remote_video;
    public static final int round_corners_dialog = com.weltenix.smsshare2.R.layout.round_corners_dialog;
    public static final int stateful_data_dialog = com.weltenix.smsshare2.R.layout.stateful_data_dialog;
    public static final int t0 = com.weltenix.smsshare2.R.layout.t0;
    public static final int themeGridItem = com.weltenix.smsshare2.R.layout.themeGridItem;
    public static final int u0 = com.weltenix.smsshare2.R.layout.u0;
    /**
     * vcardDetailRow sorts before vcardView, and both come before view_date_header, since 'D'
     * precedes 'V' and 'c' precedes 'i'.
     */
    public static final int vcardDetailRow = com.weltenix.smsshare2.R.layout.vcardDetailRow;
    public static final int vcardView = com.weltenix.smsshare2.R.layout.vcardView;
    public static final int view_date_header = com.weltenix.smsshare2.R.layout.view_date_header;
    /**
     * webpage_preview is last because 'w' is the highest first letter among the names.
     */
    public static final int webpage_preview = com.weltenix.smsshare2.R.layout.webpage_preview;
}
