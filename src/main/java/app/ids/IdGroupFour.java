package app.ids;

/**
 * @describe
 *      R常量标识类: 4
 *
 */
public final class IdGroupFour {

    /**
     * itemB lies 299 above itemA; the values are not consecutive.
     */
    public static final int itemA = 2131951624;
    public static final int itemB = 2131951923;
}
