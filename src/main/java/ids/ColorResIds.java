/*
 * Re-exports the default colour resource ids from the generated R under the same names, so code
 * can refer to them without naming R.
 */
package ids;

/**
 * The app's color resources read through this name; each refers to the one generated R.
 */
public final class ColorResIds {

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private ColorResIds() {
    }

    /**
     * The colours come as in/out pairs for back, content and title, plus a plain back and a
     * header; each is read from R, so a renamed resource fails the build here.
     */
    public static final int default_back = com.weltenix.smsshare2.R.color.default_back;
    public static final int default_back_in = com.weltenix.smsshare2.R.color.default_back_in;
    public static final int default_back_out = com.weltenix.smsshare2.R.color.default_back_out;
    public static final int default_content_in = com.weltenix.smsshare2.R.color.default_content_in;
    public static final int default_content_out = com.weltenix.smsshare2.R.color.default_content_out;
    public static final int default_header = com.weltenix.smsshare2.R.color.default_header;
    public static final int default_title_in = com.weltenix.smsshare2.R.color.default_title_in;
    public static final int default_title_out = com.weltenix.smsshare2.R.color.default_title_out;
}
