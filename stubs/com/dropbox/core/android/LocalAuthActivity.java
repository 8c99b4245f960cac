/*
 * Part of the stand-in for com.dropbox.core.android.Auth (dropbox-core-sdk's Android sign-in; see
 * Auth). Opened by Auth.startOAuth2PKCE in place of Dropbox's sign-in page: it signs in the one
 * fixed local account, gives it a fresh random access token for the app key and finishes.
 */
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.core.oauth.DbxCredential;

import java.util.UUID;

public class LocalAuthActivity extends Activity {
    static final String EXTRA_APP_KEY = "app_key";

    static DbxCredential result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No refresh token or expiry, unlike a real PKCE sign-in, which returns both.
        result = new DbxCredential("local-" + UUID.randomUUID(), null, null,
                getIntent().getStringExtra(EXTRA_APP_KEY));
        finish();
    }
}
