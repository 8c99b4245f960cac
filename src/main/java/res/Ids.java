/*
 * Holds view ids as int constants, each equal to the R.id field of the same name, so view lookups
 * can use either.
 */
package res;

/**
 * The app's id resources read through this name; each refers to the one generated R.
 */
public final class Ids {

    /**
     * Private so the class is never instantiated.
     */
    private Ids() {
    }

    public static final int arrow = com.weltenix.smsshare2.R.id.arrow;
    public static final int checkBox = com.weltenix.smsshare2.R.id.checkBox;
    public static final int description = com.weltenix.smsshare2.R.id.description;
    public static final int loading = com.weltenix.smsshare2.R.id.loading;
    public static final int name = com.weltenix.smsshare2.R.id.name;
    public static final int progress = com.weltenix.smsshare2.R.id.progress;
}
