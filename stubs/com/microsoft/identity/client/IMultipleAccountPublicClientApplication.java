/*
 * Stand-in for com.microsoft.identity.client:msal (IMultipleAccountPublicClientApplication). Microsoft sign-in is a service that is not
 * rebuilt here: see PublicClientApplication for what this plain stand-in does.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    List<IAccount> getAccounts() throws InterruptedException, MsalException;

    IAccount getAccount(String identifier) throws InterruptedException, MsalException;

    IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority)
            throws InterruptedException, MsalException;
}
