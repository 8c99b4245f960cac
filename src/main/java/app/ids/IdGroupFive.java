package app.ids;

/**
 * @describe
 *      R常量标识类: 5
 *
 */
public final class IdGroupFive {

    /**
     * This is the largest value in these classes; every other group's values are lower.
     */
    public static final int itemA = 2132082701;
}
