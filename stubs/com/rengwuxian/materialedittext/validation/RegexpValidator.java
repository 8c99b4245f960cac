/*
 * Stand-in for com.rengwuxian.materialedittext:library (validation.RegexpValidator), whose AAR
 * needs the pre-AndroidX support library that no registry serves: accepts text that the whole
 * regular expression matches.
 */
package com.rengwuxian.materialedittext.validation;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

public class RegexpValidator extends METValidator {
    private final Pattern pattern;

    public RegexpValidator(@NonNull String errorMessage, @NonNull String regex) {
        super(errorMessage);
        pattern = Pattern.compile(regex);
    }

    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        return pattern.matcher(text).matches();
    }
}
