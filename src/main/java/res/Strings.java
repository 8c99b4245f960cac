/*
 * Holds two string ids, each equal to the R.string field of the same name.
 */
package res;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class Strings {

    private Strings() {
    }

    public static final int DEFAULT_DESCRIPTION = com.weltenix.smsshare2.R.string.DEFAULT_DESCRIPTION;
    public static final int ZIP_LABEL = com.weltenix.smsshare2.R.string.ZIP_LABEL;
}
