/*
 * Enumerates eight share type names, from formats such as PDF and CSV to ZIP, TEXT and RESTORABLE.
 */
package com.weltenix.smsshare2.sharer;

public enum ShareTypeName {
    PDF, PHOTOS, CSV, HTML, WORD, ZIP, TEXT, RESTORABLE
}
