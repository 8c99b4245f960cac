/*
 * Stand-in for com.otaliastudios.autocomplete.AutocompletePolicy (otaliastudios Autocomplete, not
 * served by any registry): decides from the text and cursor when the popup shows or goes, and
 * which part of the text is the query.
 */
package com.otaliastudios.autocomplete;

import android.text.Spannable;

public interface AutocompletePolicy {
    boolean shouldShowPopup(Spannable text, int cursorPos);

    boolean shouldDismissPopup(Spannable text, int cursorPos);

    CharSequence getQuery(Spannable text);

    void onDismiss(Spannable text);
}
