package app.ids;

public final class IdGroupOne {

    /**
     * Compile-time constants are copied into callers, so changed values need callers recompiled.
     */
    public static final int itemA = 2131689472;
    public static final int itemB = 2131689473;
    public static final int itemC = 2131689478;

    /** Plain names the code reads; each refers to the one generated R. */
    public static final int notificationIcon = com.weltenix.smsshare2.R.mipmap.notificationIcon;
}
