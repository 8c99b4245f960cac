/*
 * Stand-in for com.microsoft.identity.client:msal (IAuthenticationResult). Microsoft sign-in is a service that is not
 * rebuilt here: see PublicClientApplication for what this plain stand-in does.
 */
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
