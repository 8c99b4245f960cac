/*
 * Stand-in for the pre-AndroidX support library's android.support.v4.view.ViewCompat, which no
 * registry serves: only the call the viewpropertyobjectanimator AAR makes, handed on to AndroidX.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean isAttachedToWindow(View view) {
        return androidx.core.view.ViewCompat.isAttachedToWindow(view);
    }
}
