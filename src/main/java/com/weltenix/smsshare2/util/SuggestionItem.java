/*
 * Immutable title and subtitle pair shown as one row in the suggestion popup.
 */
package com.weltenix.smsshare2.util;

public class SuggestionItem {
    public final String title;
    public final String subtitle;

    public SuggestionItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
