/*
 * Stub feature gate: always reports disabled and supplies no instance.
 */
package app.fallback;

public class FallbackFeatures{

    public static boolean isEnabled () {
        return false;
    }

    public static FallbackFeatures getInstance () {
        return null;
    }

}
