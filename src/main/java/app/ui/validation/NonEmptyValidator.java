/*
 * Accepts text only when the field does not report it empty and it is neither null nor
 * zero-length, otherwise failing with the given error message.
 */
package app.ui.validation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rengwuxian.materialedittext.validation.METValidator;

public class NonEmptyValidator extends METValidator {
    public NonEmptyValidator(@NonNull String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        return !isEmpty && !TextUtils.isEmpty(text);
    }
}
