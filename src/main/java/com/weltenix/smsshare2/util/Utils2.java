/*
 * An empty final class with no members.
 */
package com.weltenix.smsshare2.util;

public final class Utils2 {
}
