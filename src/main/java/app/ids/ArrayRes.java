/*
 * Aliases the array resource IDs descriptions and titles to the generated R, value for value.
 */
package app.ids;

/**
 * The app's array resources read through this name; each refers to the one generated R.
 */
public final class ArrayRes {

    private ArrayRes() {
    }

    public static final int descriptions = com.weltenix.smsshare2.R.array.descriptions;
    public static final int titles = com.weltenix.smsshare2.R.array.titles;
}
