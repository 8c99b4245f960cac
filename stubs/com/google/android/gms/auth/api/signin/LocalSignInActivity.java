/*
 * Part of the stand-in for com.google.android.gms:play-services-auth (Google Sign-In), which is a
 * sign-in service that is not rebuilt here. GoogleSignInClient.getSignInIntent opens this screen
 * in place of Google's account chooser: it signs in one fixed local account, grants it the scopes
 * the options asked for, and answers RESULT_OK with the account at once. The served
 * play-services-base supplies GoogleSignInAccount itself.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

public class LocalSignInActivity extends Activity {
    /** The one account this stand-in signs in. */
    public static final String LOCAL_ACCOUNT = "local.user@localhost";

    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing scopes give an account with no extra scopes. No chooser is shown and nothing can
        // cancel, so this screen always answers RESULT_OK.
        String[] scopeUris = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        Scope[] scopes = new Scope[scopeUris == null ? 0 : scopeUris.length];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = new Scope(scopeUris[i]);
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(LOCAL_ACCOUNT, "com.google"))
                .requestExtraScopes(scopes);
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT, account);
        setResult(RESULT_OK, data);
        finish();
    }
}
