/*
 * Stand-in for com.google.android.gms:play-services-auth (UserRecoverableAuthException), which the
 * served google-api-client-android calls. See GoogleAuthUtil.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
