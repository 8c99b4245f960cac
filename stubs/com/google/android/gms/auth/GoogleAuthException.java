/*
 * Stand-in for com.google.android.gms:play-services-auth (GoogleAuthException), which the served
 * google-api-client-android calls. See GoogleAuthUtil.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
