package ids;

/**
 * The app's string resources read through this name; each refers to the one generated R.
 */
public final class Messages {

    private Messages() {
    }

    public static final int theme_uploaded = com.weltenix.smsshare2.R.layout.theme_uploaded;
}
