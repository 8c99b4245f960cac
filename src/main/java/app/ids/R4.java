/*
 * Constant view ids, each equal to the identically named id in the generated R, so code that reads
 * them here and code that reads R find the same views.
 */
package app.ids;

/** View ids, as ConversationsDialog names them. */
public final class R4 {
    public static final int b_back = com.weltenix.smsshare2.R.id.b_back;
    public static final int bb_more_horizontal = com.weltenix.smsshare2.R.id.bb_more_horizontal;
    public static final int btn_yes = com.weltenix.smsshare2.R.id.btn_yes;
    public static final int button_back = com.weltenix.smsshare2.R.id.button_back;
    public static final int button_search = com.weltenix.smsshare2.R.id.button_search;
    public static final int edit_text = com.weltenix.smsshare2.R.id.edit_text;
    public static final int progress_wheel = com.weltenix.smsshare2.R.id.progress_wheel;
    public static final int recyclerview = com.weltenix.smsshare2.R.id.recyclerview;
    public static final int search_panel = com.weltenix.smsshare2.R.id.search_panel;
    public static final int tv_activity_title = com.weltenix.smsshare2.R.id.tv_activity_title;

    /**
     * The only constructor is private and never called, so the class has no instances and is used
     * only through its static fields.
     */
    private R4() {
    }
}
