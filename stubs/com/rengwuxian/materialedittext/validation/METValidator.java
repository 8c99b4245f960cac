/*
 * Stand-in for com.rengwuxian.materialedittext:library (validation.METValidator), whose AAR needs
 * the pre-AndroidX support library that no registry serves: a rule MaterialEditText.validate()
 * checks, with the message shown when it fails.
 */
package com.rengwuxian.materialedittext.validation;

import androidx.annotation.NonNull;

public abstract class METValidator {
    protected String errorMessage;

    public METValidator(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }

    public abstract boolean isValid(@NonNull CharSequence text, boolean isEmpty);
}
