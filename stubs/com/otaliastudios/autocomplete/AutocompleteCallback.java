/*
 * Stand-in for com.otaliastudios.autocomplete.AutocompleteCallback (otaliastudios Autocomplete, not
 * served by any registry): told of the item picked in the popup and of the popup showing or
 * hiding.
 */
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {
    /** Returns true when the popup should close after this pick. */
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
