/*
 * Holds one array resource id as an int constant equal to the R.array field it reads.
 */
package res;

/**
 * The app's array resources read through this name; each refers to the one generated R.
 */
public final class ArrayIds {

    private ArrayIds() {
    }

    public static final int repeatModes = com.weltenix.smsshare2.R.array.repeatModes;
}
