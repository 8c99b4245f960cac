/*
 * Stand-in for com.google.android.gms:play-services-auth (GoogleAuthUtil), the token source of the
 * served google-api-client-android (GoogleAccountCredential). Google sign-in is a service that is
 * not rebuilt here: only the fixed local account that LocalSignInActivity signs in gets a token,
 * one random token per scope, kept in memory until it is cleared.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    /**
     * No main-thread check here. The library throws IllegalStateException when getToken runs on
     * the main thread, so a call that passes here can still fail there.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (!LocalSignInActivity.LOCAL_ACCOUNT.equals(accountName)) {
            throw new GoogleAuthException("BadUsername: " + accountName + " is not signed in");
        }
        synchronized (tokens) {
            String token = tokens.get(scope);
            if (token == null) {
                token = "local-" + UUID.randomUUID();
                tokens.put(scope, token);
            }
            return token;
        }
    }

    public static void clearToken(Context context, String token) {
        synchronized (tokens) {
            for (Iterator<String> it = tokens.values().iterator(); it.hasNext(); ) {
                if (it.next().equals(token)) it.remove();
            }
        }
    }
}
