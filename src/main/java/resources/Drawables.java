/*
 * Gives one static int per drawable, equal to the generated R value of the same name.
 */
package resources;

/**
 * The app's drawable resources read through this name; each refers to the one generated R.
 */
public final class Drawables {

    private Drawables() {
    }

    public static final int defaultAccountImage = com.weltenix.smsshare2.R.drawable.defaultAccountImage;
}
