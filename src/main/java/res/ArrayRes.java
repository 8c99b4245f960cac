/*
 * Holds one array resource id, dateFormatPatterns, with the same value as its R.array field.
 */
package res;

/**
 * The app's array resources read through this name; each refers to the one generated R.
 */
public final class ArrayRes {

    private ArrayRes() {
    }

    public static final int dateFormatPatterns = com.weltenix.smsshare2.R.array.dateFormatPatterns;
}
