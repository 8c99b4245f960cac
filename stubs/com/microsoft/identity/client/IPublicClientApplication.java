/*
 * Stand-in for com.microsoft.identity.client:msal (IPublicClientApplication). Microsoft sign-in is a service that is not
 * rebuilt here: see PublicClientApplication for what this plain stand-in does.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {

    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);

    interface IMultipleAccountApplicationCreatedListener {
        void onCreated(IMultipleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
