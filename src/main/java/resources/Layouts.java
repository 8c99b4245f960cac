/*
 * Gives one layout id as a static int equal to the generated R value.
 */
package resources;

/**
 * The app's layout resources read through this name; each refers to the one generated R.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int accountItem = com.weltenix.smsshare2.R.layout.accountItem;
}
