/*
 * Aliases a further set of array resource IDs to the generated R. Together with ArrayRes it splits
 * R.array across two classes, so a given array may sit in either one.
 */
package app.ids;

/**
 * The app's array resources read through this name; each refers to the one generated R.
 */
public final class ArrayRes2 {

    /**
     * Private so the class only holds constants and is never instantiated.
     */
    private ArrayRes2() {
    }

    public static final int attachmentFormatTokens = com.weltenix.smsshare2.R.array.attachmentFormatTokens;
    public static final int avatar_colors = com.weltenix.smsshare2.R.array.avatar_colors;
    public static final int dataColHints = com.weltenix.smsshare2.R.array.dataColHints;
    public static final int dataColNames = com.weltenix.smsshare2.R.array.dataColNames;
    public static final int headerFormatTokens = com.weltenix.smsshare2.R.array.headerFormatTokens;
    public static final int messageFormatLabels = com.weltenix.smsshare2.R.array.messageFormatLabels;
    public static final int messageFormatTokens = com.weltenix.smsshare2.R.array.messageFormatTokens;
    public static final int overflowModes = com.weltenix.smsshare2.R.array.overflowModes;
}
