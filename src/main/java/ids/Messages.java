/*
 * Holds a single layout resource id copied from the generated R.
 */
package ids;

/**
 * The app's resources read through this name; each refers to the one generated R. theme_uploaded
 * is the layout that SuccessAnimatedDialogActivity shows after a theme upload.
 */
public final class Messages {

    /**
     * Not instantiable; the class only holds the constant.
     */
    private Messages() {
    }

    public static final int theme_uploaded = com.weltenix.smsshare2.R.layout.theme_uploaded;
}
