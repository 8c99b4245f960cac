/*
 * Stand-in for the pre-AndroidX support library's android.support.v4.util.ArrayMap, which no
 * registry serves: the viewpropertyobjectanimator AAR (built against the support library) keeps
 * its property holders in one. It is androidx.collection's ArrayMap under the old name.
 */
package android.support.v4.util;

public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
}
