/*
 * Stand-in for com.microsoft.identity.client:msal (AuthenticationCallback). Microsoft sign-in is a service that is not
 * rebuilt here: see PublicClientApplication for what this plain stand-in does.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface AuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
