/*
 * Receives the MSAL application created by OneDriveProvider.authorize and starts
 * SilentLoginCallback on a background task. If creating the application fails, the error is logged
 * and onDone runs without changing the provider's fields.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

class SilentLoginListener implements IPublicClientApplication.IMultipleAccountApplicationCreatedListener{

    final OneDriveProvider provider;
    /**
     * This is the MSAL account id given to authorize, used to find the cached account.
     */
    final String accountKey;

    final Runnable onDone;

    SilentLoginListener(OneDriveProvider provider,
                        String accountKey,
                        Runnable onDone){
        this.provider=provider;
        this.accountKey=accountKey;
        this.onDone=onDone;
    }

    @Override
    public void onCreated(final IMultipleAccountPublicClientApplication application) {
        AsyncTasks.execute(new SilentLoginCallback(this,application));

    }

    @Override
    public void onError(MsalException exception) {
        AppLog.logException(exception);
        onDone.run();
    }
}
