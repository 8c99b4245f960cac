/*
 * Stand-in for com.google.android.gms:play-services-auth (GoogleSignInClient). Google Sign-In is
 * a sign-in service that is not rebuilt here: the sign-in intent opens LocalSignInActivity, which
 * signs in one fixed local account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Only the scopes of the options are passed to the sign-in screen. No other option set on them
     * plays any part in this sign-in.
     */
    public Intent getSignInIntent() {
        List<Scope> scopes = options.getScopes();
        String[] scopeUris = new String[scopes.size()];
        for (int i = 0; i < scopeUris.length; i++) {
            scopeUris[i] = scopes.get(i).getScopeUri();
        }
        return new Intent(context, LocalSignInActivity.class)
                .putExtra(LocalSignInActivity.EXTRA_SCOPES, scopeUris);
    }

    /** Nothing stays signed in between two sign-in intents, so this completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
