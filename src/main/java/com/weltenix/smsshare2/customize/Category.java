/*
 * Declares nineteen plain constants, from PURCHASE to LINK_PREVIEWS, with no fields or methods;
 * their order sets each ordinal().
 */
package com.weltenix.smsshare2.customize;

public enum Category {
    PURCHASE,
    DETAILS,
    FORMATTING,
    DESIGN,
    EXPORT,
    PDF,
    WORD,
    HTML,
    PHOTOS,
    SPREADSHEET,
    TEXT_FILE,
    GENERAL_SETTINGS,
    ZIP,
    ZIP_HTML,
    TEXT,
    ADVANCED,
    FILE_NAMES,
    PAGE_LAYOUT,
    LINK_PREVIEWS
}
