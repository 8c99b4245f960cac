/*
 * Re-exports five array resource ids from the generated R under their own names, so callers can
 * refer to them without naming R.
 */
package ids;

/**
 * The app's array resources read through this name; each refers to the one generated R.
 */
public final class ArrayResIds {

    /**
     * Private so the class is never instantiated; it only holds constants.
     */
    private ArrayResIds() {
    }

    /**
     * Each value is read from R, so renaming or removing the resource fails the build here.
     */
    public static final int datasheet_columns = com.weltenix.smsshare2.R.array.datasheet_columns;
    public static final int datasheet_columns_array_cols = com.weltenix.smsshare2.R.array.datasheet_columns_array_cols;
    public static final int datasheet_columns_auto_width = com.weltenix.smsshare2.R.array.datasheet_columns_auto_width;
    public static final int datasheet_columns_default_width = com.weltenix.smsshare2.R.array.datasheet_columns_default_width;
    public static final int datasheet_columns_display = com.weltenix.smsshare2.R.array.datasheet_columns_display;
}
