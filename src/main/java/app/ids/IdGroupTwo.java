package app.ids;

/**
 * @describe R常量标识类
 *
 */
public final class IdGroupTwo {

    /**
     * Values are not evenly spaced: itemB is 4 above itemA, itemD 1 above itemC.
     */
    public static final int itemA = 2131820545;
    public static final int itemB = 2131820549;
    public static final int itemC = 2131820553;
    public static final int itemD = 2131820554;

    /** Plain names the code reads; each refers to the one generated R. */
    public static final int mePhoto = com.weltenix.smsshare2.R.raw.mePhoto;
    public static final int mockMsgSmiley = com.weltenix.smsshare2.R.raw.mockMsgSmiley;
    public static final int momPhoto = com.weltenix.smsshare2.R.raw.momPhoto;
}
