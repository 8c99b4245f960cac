/*
 * Holds one string resource id copied from the generated R.
 */
package ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class StringIds {

    /**
     * Not instantiable; the class only holds the constant.
     */
    private StringIds() {
    }

    public static final int dropbox = com.weltenix.smsshare2.R.string.dropbox;
}
