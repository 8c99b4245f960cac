/*
 * Gives three view ids as static ints, each equal to the generated R id of the same name, with a
 * private constructor so no instance is made.
 */
package resources;

/**
 * The app's id resources read through this name; each refers to the one generated R.
 */
public final class Ids {

    private Ids() {
    }

    public static final int accountDetail = com.weltenix.smsshare2.R.id.accountDetail;
    public static final int accountImage = com.weltenix.smsshare2.R.id.accountImage;
    public static final int accountLabel = com.weltenix.smsshare2.R.id.accountLabel;
}
