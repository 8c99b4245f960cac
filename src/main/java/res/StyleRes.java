/*
 * Holds one style id, equal to R.style.contact_dialog_style, for use wherever a style resource id
 * is expected.
 */
package res;

/**
 * The app's style resources read through this name; each refers to the one generated R.
 */
public final class StyleRes {

    private StyleRes() {
    }

    public static final int contact_dialog_style = com.weltenix.smsshare2.R.style.contact_dialog_style;
}
