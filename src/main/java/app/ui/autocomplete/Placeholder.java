/*
 * Pairs a literal placeholder token with its display label, resolved once from a string resource
 * at construction.
 */
package app.ui.autocomplete;

import android.content.Context;

public class Placeholder {

        public final String token;
        public final String label;

        public Placeholder(Context context, String token, int resId) {
            this.token = token;
            this.label = context.getString(resId);
        }
    }
