package app.ids;

public final class IdGroupOne {

    /**
     * Compile-time constants are copied into callers, so changed values need callers recompiled.
     */
    public static final int itemA = 2131689472;
    public static final int itemB = 2131689473;
    public static final int itemC = 2131689478;
}
