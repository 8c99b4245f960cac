/*
 * Autocomplete policy that opens the popup at any cursor position, never asks to dismiss it, and
 * passes the whole text as the query; dismissal has nothing to undo.
 */
package app.ui.autocomplete;

import android.text.Spannable;

import com.otaliastudios.autocomplete.AutocompletePolicy;

public class AlwaysShowPolicy implements AutocompletePolicy {
    @Override
    public boolean shouldShowPopup(Spannable text, int cursorPos) {
        return true;
    }

    @Override
    public boolean shouldDismissPopup(Spannable text, int cursorPos) {
        return false;
    }

    @Override
    public CharSequence getQuery(Spannable text) {
        return text;
    }

    @Override
    public void onDismiss(Spannable text) {
        // Nothing to clean up.
    }
}
