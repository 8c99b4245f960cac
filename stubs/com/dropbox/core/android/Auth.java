/*
 * Stand-in for com.dropbox.core.android.Auth of dropbox-core-sdk (Dropbox's Android sign-in, which
 * opens Dropbox's web page or app). Dropbox sign-in is a service that is not rebuilt here, so this
 * plain stand-in signs in one fixed local account: startOAuth2PKCE opens LocalAuthActivity in
 * place of Dropbox's AuthActivity, which hands out a fresh random access token at once, and
 * getDbxCredential reads that answer, as the SDK's does after its AuthActivity finished. The
 * token is good on the local storage replacement (stubs/com/weltenix/cloudstub), where the
 * request config of app.cloudsync.CloudServers sends the client. This class comes before the
 * served jar's Auth on the class path; the rest of the SDK is the served one.
 */
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;

public final class Auth {
    private Auth() {
    }

    /**
     * The request config is not read here, while the SDK's Auth uses it for its sign-in requests.
     */
    public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig) {
        LocalAuthActivity.result = null;
        Intent intent = new Intent(context, LocalAuthActivity.class);
        intent.putExtra(LocalAuthActivity.EXTRA_APP_KEY, appKey);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The credential of the last finished sign-in, or null when it was not finished. */
    public static DbxCredential getDbxCredential() {
        return LocalAuthActivity.result;
    }
}
