/*
 * A checked exception that has no fields or message and signals only through its type.
 */
package com.weltenix.smsshare2.sharer;

public class NoMessagesException extends Exception {
}
