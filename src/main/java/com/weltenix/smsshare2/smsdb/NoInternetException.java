/*
 * Checked exception with no fields, message or constructor of its own; callers can tell it apart
 * only by its type.
 */
package com.weltenix.smsshare2.smsdb;

public class NoInternetException extends Exception {
}
