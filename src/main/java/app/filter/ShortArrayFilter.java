/*
 * Single-method predicate for accepting or rejecting an array of boxed shorts.
 */
package app.filter;

public interface ShortArrayFilter {
    /**
     * Boxed Short elements mean the array may contain null entries.
     */
    boolean accept(Short[] array);
}
