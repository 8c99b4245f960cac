/*
 * Holds a single theme resource id, set once in the static initializer.
 */
package app.storage;

public final class ResourceIds {
	public static final int themeRes;

	static {
		themeRes = 2131623957;
	}
}
