/*
 * Receives the MSAL multiple-account application built for interactive sign-in. On success it
 * stores the application on the provider and loads the cached accounts off the main thread through
 * AccountsLoadCallback. If the application cannot be created, the error goes to the provider's
 * listener.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import androidx.appcompat.app.AppCompatActivity;

import com.weltenix.smsshare2.util.AsyncTasks;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

class AccountCreatedListener implements IPublicClientApplication.IMultipleAccountApplicationCreatedListener{

    final OneDriveProvider provider;
    final AppCompatActivity activity;

    AccountCreatedListener(OneDriveProvider provider,
                           AppCompatActivity activity){
        this.provider=provider;
        this.activity=activity;
    }

    @Override
    public void onCreated(final IMultipleAccountPublicClientApplication application) {
        // This is stored before the account load starts because the picker callbacks later read
        // msalApp from the provider.
        provider.msalApp = application;
        AsyncTasks.execute(new AccountsLoadCallback(this,application));


    }

    @Override
    public void onError(MsalException exception) {
        provider.listener.onAuthError(provider,exception);
    }
}
