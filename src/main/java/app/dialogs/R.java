package app.dialogs;

/**
 * The app's resources read through this name, in the shape of R; each refers to the one generated R.
 */
public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int bottom_text = com.weltenix.smsshare2.R.id.bottom_text;
        public static final int detail_panel = com.weltenix.smsshare2.R.id.detail_panel;
        public static final int detail_text = com.weltenix.smsshare2.R.id.detail_text;
        public static final int heading_text = com.weltenix.smsshare2.R.id.heading_text;
        public static final int main_progress = com.weltenix.smsshare2.R.id.main_progress;
        public static final int name_input = com.weltenix.smsshare2.R.id.name_input;
        public static final int phone_input = com.weltenix.smsshare2.R.id.phone_input;
        public static final int photo_picker_view = com.weltenix.smsshare2.R.id.photo_picker_view;
        public static final int primary_button = com.weltenix.smsshare2.R.id.primary_button;
        public static final int progress_container = com.weltenix.smsshare2.R.id.progress_container;
        public static final int recipients_recycler = com.weltenix.smsshare2.R.id.recipients_recycler;
        public static final int reset_button = com.weltenix.smsshare2.R.id.reset_button;
        public static final int secondary_button = com.weltenix.smsshare2.R.id.secondary_button;
        public static final int spinner = com.weltenix.smsshare2.R.id.spinner;
        public static final int status_text = com.weltenix.smsshare2.R.id.status_text;
        public static final int sub_progress = com.weltenix.smsshare2.R.id.sub_progress;
        public static final int top_text = com.weltenix.smsshare2.R.id.top_text;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dialog_double_progress = com.weltenix.smsshare2.R.layout.dialog_double_progress;
        public static final int dialog_edit_group = com.weltenix.smsshare2.R.layout.dialog_edit_group;
        public static final int dialog_edit_recipient = com.weltenix.smsshare2.R.layout.dialog_edit_recipient;
        public static final int item_recipient_edit = com.weltenix.smsshare2.R.layout.item_recipient_edit;
    }

    public static final class string {
        private string() {
        }

        public static final int res_cancel = com.weltenix.smsshare2.R.string.res_cancel;
        public static final int res_edit = com.weltenix.smsshare2.R.string.res_edit;
        public static final int res_edit_group_title = com.weltenix.smsshare2.R.string.res_edit_group_title;
        public static final int res_edit_recipient_title = com.weltenix.smsshare2.R.string.res_edit_recipient_title;
    }
}
