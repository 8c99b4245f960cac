/*
 * Re-exports string resource ids from the generated R under their exact resource names, so other
 * code can refer to them without naming R. Each field is a static final int read from R, so
 * renaming or removing a string resource fails the build at the matching line here. The values
 * mean something only to Resources lookups such as getString, not as numbers.
 */
package ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringRes {

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private StringRes() {
    }

    /**
     * Fields are sorted by name with upper-case initials before lower-case ones, as in ASCII
     * order, so a new id belongs where its name sorts.
     */
    public static final int A_file_wo_s_will_be_uploaded_to_directory_w_m_map = com.weltenix.smsshare2.R.string.A_file_wo_s_will_be_uploaded_to_directory_w_m_map;
    /**
     * Each field keeps R's name exactly, including case and underscores, so a lookup here reads
     * the same as one through R.
     */
    public static final int Cancel = com.weltenix.smsshare2.R.string.Cancel;
    public static final int Common_ok_button = com.weltenix.smsshare2.R.string.Common_ok_button;
    public static final int Common_open_app_action = com.weltenix.smsshare2.R.string.Common_open_app_action;
    public static final int ImportThemeActivity_imported_message = com.weltenix.smsshare2.R.string.ImportThemeActivity_imported_message;
    public static final int ImportThemeActivity_unsupported_extension = com.weltenix.smsshare2.R.string.ImportThemeActivity_unsupported_extension;
    /**
     * OK, ok and Common_ok_button are three separate fields, each naming its own string resource;
     * identifiers are case-sensitive, so OK and ok are different ids.
     */
    public static final int OK = com.weltenix.smsshare2.R.string.OK;
    public static final int appLink = com.weltenix.smsshare2.R.string.appLink;
    public static final int app_name = com.weltenix.smsshare2.R.string.app_name;
    /**
     * automationCreatedPositiveButton sorts before the automation_name_ group, because 'C' comes
     * before '_' in ASCII.
     */
    public static final int automationCreatedPositiveButton = com.weltenix.smsshare2.R.string.automationCreatedPositiveButton;
    /**
     * The automation_name_ ids come as five related strings: empty, exists, hint, message and
     * title.
     */
    public static final int automation_name_empty = com.weltenix.smsshare2.R.string.automation_name_empty;
    public static final int automation_name_exists = com.weltenix.smsshare2.R.string.automation_name_exists;
    public static final int automation_name_hint = com.weltenix.smsshare2.R.string.automation_name_hint;
    public static final int automation_name_message = com.weltenix.smsshare2.R.string.automation_name_message;
    public static final int automation_name_title = com.weltenix.smsshare2.R.string.automation_name_title;
    /**
     * The two billing ids are separate resources, one for the service and one for billing as a
     * whole.
     */
    public static final int billing_service_unavailable = com.weltenix.smsshare2.R.string.billing_service_unavailable;
    public static final int billing_unavailable = com.weltenix.smsshare2.R.string.billing_unavailable;
    public static final int cancelling = com.weltenix.smsshare2.R.string.cancelling;
    public static final int choose_folder = com.weltenix.smsshare2.R.string.choose_folder;
    public static final int contact_support = com.weltenix.smsshare2.R.string.contact_support;
    public static final int custom = com.weltenix.smsshare2.R.string.custom;
    public static final int defaultSaveLocation = com.weltenix.smsshare2.R.string.defaultSaveLocation;
    public static final int errorPositiveButton = com.weltenix.smsshare2.R.string.errorPositiveButton;
    public static final int errorTitle = com.weltenix.smsshare2.R.string.errorTitle;
    public static final int exportTitle = com.weltenix.smsshare2.R.string.exportTitle;
    /**
     * The export_ ids sit together by sort order, one per export outcome or state: failed,
     * background, no space, not completed, out of memory, queued and sd error.
     */
    public static final int export_failed = com.weltenix.smsshare2.R.string.export_failed;
    public static final int export_in_background = com.weltenix.smsshare2.R.string.export_in_background;
    public static final int export_no_space = com.weltenix.smsshare2.R.string.export_no_space;
    public static final int export_not_completed = com.weltenix.smsshare2.R.string.export_not_completed;
    public static final int export_out_of_memory = com.weltenix.smsshare2.R.string.export_out_of_memory;
    public static final int export_queued = com.weltenix.smsshare2.R.string.export_queued;
    public static final int export_sd_error = com.weltenix.smsshare2.R.string.export_sd_error;
    public static final int faqButton = com.weltenix.smsshare2.R.string.faqButton;
    public static final int faqToastMessage = com.weltenix.smsshare2.R.string.faqToastMessage;
    public static final int fileNamesTitle = com.weltenix.smsshare2.R.string.fileNamesTitle;
    public static final int folder_picker_missing = com.weltenix.smsshare2.R.string.folder_picker_missing;
    public static final int grant_permission = com.weltenix.smsshare2.R.string.grant_permission;
    public static final int help = com.weltenix.smsshare2.R.string.help;
    public static final int loading_theme = com.weltenix.smsshare2.R.string.loading_theme;
    public static final int maximal_page_size = com.weltenix.smsshare2.R.string.maximal_page_size;
    public static final int messagesCounter = com.weltenix.smsshare2.R.string.messagesCounter;
    public static final int my_details_title = com.weltenix.smsshare2.R.string.my_details_title;
    public static final int nextRunDate = com.weltenix.smsshare2.R.string.nextRunDate;
    public static final int no_messages = com.weltenix.smsshare2.R.string.no_messages;
    /**
     * The notification_permission_ ids come as four related strings: background, message,
     * rationale and title.
     */
    public static final int notification_permission_background = com.weltenix.smsshare2.R.string.notification_permission_background;
    public static final int notification_permission_message = com.weltenix.smsshare2.R.string.notification_permission_message;
    public static final int notification_permission_rationale = com.weltenix.smsshare2.R.string.notification_permission_rationale;
    public static final int notification_permission_title = com.weltenix.smsshare2.R.string.notification_permission_title;
    /**
     * numbering_ and splitting_ each come as a disabled/enabled pair of descriptions.
     */
    public static final int numbering_disabled_description = com.weltenix.smsshare2.R.string.numbering_disabled_description;
    public static final int numbering_enabled_description = com.weltenix.smsshare2.R.string.numbering_enabled_description;
    public static final int ok = com.weltenix.smsshare2.R.string.ok;
    public static final int pageTitle = com.weltenix.smsshare2.R.string.pageTitle;
    public static final int password_focused_hint = com.weltenix.smsshare2.R.string.password_focused_hint;
    public static final int password_hint = com.weltenix.smsshare2.R.string.password_hint;
    public static final int pdf_title = com.weltenix.smsshare2.R.string.pdf_title;
    public static final int preparing_export = com.weltenix.smsshare2.R.string.preparing_export;
    public static final int purchase_error = com.weltenix.smsshare2.R.string.purchase_error;
    public static final int queue_position = com.weltenix.smsshare2.R.string.queue_position;
    public static final int restoreFilesDescription = com.weltenix.smsshare2.R.string.restoreFilesDescription;
    /**
     * The sample_ ids sit together: contact, inbound and outbound message, and phone number.
     */
    public static final int sample_contact = com.weltenix.smsshare2.R.string.sample_contact;
    public static final int sample_message_in = com.weltenix.smsshare2.R.string.sample_message_in;
    public static final int sample_message_out = com.weltenix.smsshare2.R.string.sample_message_out;
    public static final int sample_phone_number = com.weltenix.smsshare2.R.string.sample_phone_number;
    public static final int save_location_message = com.weltenix.smsshare2.R.string.save_location_message;
    public static final int save_location_title = com.weltenix.smsshare2.R.string.save_location_title;
    public static final int schedule_title = com.weltenix.smsshare2.R.string.schedule_title;
    public static final int searchable_pdf_warning_message = com.weltenix.smsshare2.R.string.searchable_pdf_warning_message;
    public static final int searchable_pdf_warning_title = com.weltenix.smsshare2.R.string.searchable_pdf_warning_title;
    public static final int shareFooter = com.weltenix.smsshare2.R.string.shareFooter;
    public static final int shareMessage = com.weltenix.smsshare2.R.string.shareMessage;
    public static final int skip = com.weltenix.smsshare2.R.string.skip;
    public static final int splitting_disabled_description = com.weltenix.smsshare2.R.string.splitting_disabled_description;
    public static final int splitting_enabled_description = com.weltenix.smsshare2.R.string.splitting_enabled_description;
    /**
     * The theme_ ids include two _format strings, author and title, around theme_load_failed.
     */
    public static final int theme_author_format = com.weltenix.smsshare2.R.string.theme_author_format;
    public static final int theme_load_failed = com.weltenix.smsshare2.R.string.theme_load_failed;
    public static final int theme_title_format = com.weltenix.smsshare2.R.string.theme_title_format;
}
