package res;

/**
 * The app's resources read through this name, in the shape of R; each refers to the one generated R.
 */
public final class R {

    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int anim_enter = com.weltenix.smsshare2.R.anim.anim_enter;
        public static final int anim_exit = com.weltenix.smsshare2.R.anim.anim_exit;
    }

    public static final class color {
        private color() {
        }

        public static final int colorDefault = com.weltenix.smsshare2.R.color.colorDefault;
        public static final int colorSelection = com.weltenix.smsshare2.R.color.colorSelection;
        public static final int status_error = com.weltenix.smsshare2.R.color.status_error;
        public static final int status_info = com.weltenix.smsshare2.R.color.status_info;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_cancel_white = com.weltenix.smsshare2.R.drawable.ic_cancel_white;
        public static final int icon_checked = com.weltenix.smsshare2.R.drawable.icon_checked;
        public static final int icon_unchecked = com.weltenix.smsshare2.R.drawable.icon_unchecked;
        public static final int notif_cancelled = com.weltenix.smsshare2.R.drawable.notif_cancelled;
        public static final int notif_finished = com.weltenix.smsshare2.R.drawable.notif_finished;
        public static final int notif_running = com.weltenix.smsshare2.R.drawable.notif_running;
        public static final int sr_ic_contact_black = com.weltenix.smsshare2.R.drawable.sr_ic_contact_black;
    }

    public static final class id {
        private id() {
        }

        public static final int bubble = com.weltenix.smsshare2.R.id.bubble;
        public static final int bubble_container = com.weltenix.smsshare2.R.id.bubble_container;
        public static final int cancel = com.weltenix.smsshare2.R.id.cancel;
        public static final int checkbox = com.weltenix.smsshare2.R.id.checkbox;
        public static final int close = com.weltenix.smsshare2.R.id.close;
        public static final int contactImage = com.weltenix.smsshare2.R.id.contactImage;
        public static final int cool_list = com.weltenix.smsshare2.R.id.cool_list;
        public static final int delivery_status = com.weltenix.smsshare2.R.id.delivery_status;
        public static final int description = com.weltenix.smsshare2.R.id.description;
        public static final int dialog_title = com.weltenix.smsshare2.R.id.dialog_title;
        public static final int error = com.weltenix.smsshare2.R.id.error;
        public static final int fab = com.weltenix.smsshare2.R.id.fab;
        public static final int general_theme_checkbox = com.weltenix.smsshare2.R.id.general_theme_checkbox;
        public static final int icon = com.weltenix.smsshare2.R.id.icon;
        public static final int import_theme = com.weltenix.smsshare2.R.id.import_theme;
        public static final int link = com.weltenix.smsshare2.R.id.link;
        public static final int list = com.weltenix.smsshare2.R.id.list;
        public static final int login = com.weltenix.smsshare2.R.id.login;
        public static final int message = com.weltenix.smsshare2.R.id.message;
        public static final int message_container = com.weltenix.smsshare2.R.id.message_container;
        public static final int mmsImagesContainer = com.weltenix.smsshare2.R.id.mmsImagesContainer;
        public static final int name = com.weltenix.smsshare2.R.id.name;
        public static final int no_automations = com.weltenix.smsshare2.R.id.no_automations;
        public static final int progress = com.weltenix.smsshare2.R.id.progress;
        public static final int remove = com.weltenix.smsshare2.R.id.remove;
        public static final int storage = com.weltenix.smsshare2.R.id.storage;
        public static final int subject = com.weltenix.smsshare2.R.id.subject;
        public static final int summery = com.weltenix.smsshare2.R.id.summery;
        public static final int time = com.weltenix.smsshare2.R.id.time;
        public static final int title = com.weltenix.smsshare2.R.id.title;
        public static final int toolbar_delete = com.weltenix.smsshare2.R.id.toolbar_delete;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_auth = com.weltenix.smsshare2.R.layout.activity_auth;
        public static final int activity_automations = com.weltenix.smsshare2.R.layout.activity_automations;
        public static final int fragment_choose_theme = com.weltenix.smsshare2.R.layout.fragment_choose_theme;
        public static final int item_automation = com.weltenix.smsshare2.R.layout.item_automation;
        public static final int listitem_message_left_v2 = com.weltenix.smsshare2.R.layout.listitem_message_left_v2;
        public static final int listitem_message_right_v2 = com.weltenix.smsshare2.R.layout.listitem_message_right_v2;
    }

    public static final class menu {
        private menu() {
        }

        public static final int menu_selected = com.weltenix.smsshare2.R.menu.menu_selected;
    }

    public static final class string {
        private string() {
        }

        public static final int account_was_removed = com.weltenix.smsshare2.R.string.account_was_removed;
        public static final int app_name = com.weltenix.smsshare2.R.string.app_name;
        public static final int autoProgressCancelled = com.weltenix.smsshare2.R.string.autoProgressCancelled;
        public static final int autoProgressFinished = com.weltenix.smsshare2.R.string.autoProgressFinished;
        public static final int autoProgressUploading = com.weltenix.smsshare2.R.string.autoProgressUploading;
        public static final int autoUploadingProgress = com.weltenix.smsshare2.R.string.autoUploadingProgress;
        public static final int automationTitle = com.weltenix.smsshare2.R.string.automationTitle;
        public static final int automation_deleted = com.weltenix.smsshare2.R.string.automation_deleted;
        public static final int automation_error_message2 = com.weltenix.smsshare2.R.string.automation_error_message2;
        public static final int automation_no_internet = com.weltenix.smsshare2.R.string.automation_no_internet;
        public static final int automation_notif_channel_id = com.weltenix.smsshare2.R.string.automation_notif_channel_id;
        public static final int automations = com.weltenix.smsshare2.R.string.automations;
        public static final int cancel = com.weltenix.smsshare2.R.string.cancel;
        public static final int delete_ = com.weltenix.smsshare2.R.string.delete_;
        public static final int delivered = com.weltenix.smsshare2.R.string.delivered;
        public static final int error_select_account_you_want_to_login_to = com.weltenix.smsshare2.R.string.error_select_account_you_want_to_login_to;
        public static final int failed = com.weltenix.smsshare2.R.string.failed;
        public static final int general_theme_ = com.weltenix.smsshare2.R.string.general_theme_;
        public static final int glide_to_write_review = com.weltenix.smsshare2.R.string.glide_to_write_review;
        public static final int gt3_exported_reopen_app_to_see_in_list_ = com.weltenix.smsshare2.R.string.gt3_exported_reopen_app_to_see_in_list_;
        public static final int if_when_use_please_review_tiled = com.weltenix.smsshare2.R.string.if_when_use_please_review_tiled;
        public static final int never = com.weltenix.smsshare2.R.string.never;
        public static final int notifCloudAuthTitle = com.weltenix.smsshare2.R.string.notifCloudAuthTitle;
        public static final int ok_lets_write_review = com.weltenix.smsshare2.R.string.ok_lets_write_review;
        public static final int queued = com.weltenix.smsshare2.R.string.queued;
        public static final int read = com.weltenix.smsshare2.R.string.read;
        public static final int re_login_successful = com.weltenix.smsshare2.R.string.re_login_successful;
        public static final int re_login_to_s = com.weltenix.smsshare2.R.string.re_login_to_s;
        public static final int remind_later = com.weltenix.smsshare2.R.string.remind_later;
        public static final int select_theme = com.weltenix.smsshare2.R.string.select_theme;
        public static final int sent = com.weltenix.smsshare2.R.string.sent;
        public static final int theme_s_delete_msg = com.weltenix.smsshare2.R.string.theme_s_delete_msg;
        public static final int to_save_files_to_x_re_login_to_s = com.weltenix.smsshare2.R.string.to_save_files_to_x_re_login_to_s;
        public static final int undo = com.weltenix.smsshare2.R.string.undo;
        public static final int unknownError = com.weltenix.smsshare2.R.string.unknownError;
        public static final int uploading = com.weltenix.smsshare2.R.string.uploading;
        public static final int x_selected = com.weltenix.smsshare2.R.string.x_selected;
        public static final int zipped_by_smssharepro = com.weltenix.smsshare2.R.string.zipped_by_smssharepro;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = com.weltenix.smsshare2.R.style.AppTheme;
    }
}
