/*
 * Re-exposes each animation resource ID of the generated R under app.ids, so code can name an
 * animation here and get the same int as the R.anim field of the same name.
 */
package app.ids;

/**
 * The app's anim resources read through this name; each refers to the one generated R.
 */
public final class AnimRes {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private AnimRes() {
    }

    /**
     * Fields are sorted in ASCII order of their names. That puts activityEnter before back_enter
     * and enterAnim ahead of enter_back, because 'A' sorts before '_'.
     */
    public static final int activityEnter = com.weltenix.smsshare2.R.anim.activityEnter;
    public static final int activityExit = com.weltenix.smsshare2.R.anim.activityExit;
    public static final int back_enter = com.weltenix.smsshare2.R.anim.back_enter;
    public static final int back_exit = com.weltenix.smsshare2.R.anim.back_exit;
    public static final int enter = com.weltenix.smsshare2.R.anim.enter;
    public static final int enterAnim = com.weltenix.smsshare2.R.anim.enterAnim;
    public static final int enter_back = com.weltenix.smsshare2.R.anim.enter_back;
    public static final int enter_forward = com.weltenix.smsshare2.R.anim.enter_forward;
    public static final int exit = com.weltenix.smsshare2.R.anim.exit;
    public static final int exitAnim = com.weltenix.smsshare2.R.anim.exitAnim;
    public static final int exit_back = com.weltenix.smsshare2.R.anim.exit_back;
    public static final int exit_forward = com.weltenix.smsshare2.R.anim.exit_forward;
    public static final int pop_enter = com.weltenix.smsshare2.R.anim.pop_enter;
    public static final int pop_exit = com.weltenix.smsshare2.R.anim.pop_exit;
    public static final int slide_up = com.weltenix.smsshare2.R.anim.slide_up;
    public static final int zxing_fade_in = com.weltenix.smsshare2.R.anim.zxing_fade_in;
    public static final int zxing_fade_out = com.weltenix.smsshare2.R.anim.zxing_fade_out;
    public static final int zxing_slide_down = com.weltenix.smsshare2.R.anim.zxing_slide_down;
}
