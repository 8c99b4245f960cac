/*
 * Background step of silent sign-in. It finds the MSAL account by the key held in
 * SilentLoginListener and acquires a token silently with the provider's scopes. On success the
 * provider applies the result and loads user info before onDone runs. On failure it clears the
 * provider's token, account id and username and runs onDone at once, leaving the provider signed
 * out rather than holding a previous account's state.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;

class SilentLoginCallback extends AsyncTasks.TaskCallback{

    final SilentLoginListener parent;
    final IMultipleAccountPublicClientApplication application;

    SilentLoginCallback(SilentLoginListener parent,
                        IMultipleAccountPublicClientApplication application){
        this.parent=parent;
        this.application=application;
    }

    @Override
    public Object doInBackground() throws Exception {
        IAccount account=application.getAccount(parent.accountKey);
        IAuthenticationResult result = application.acquireTokenSilent(parent.provider.getScopes(),
                account,
                account.getAuthority());
        return result;
    }

    @Override
    public void onError(Exception exception, AsyncTasks.TaskResult result) {
        AppLog.logException(exception);
        parent.provider.accessToken=null;
        parent.provider.accountId=null;
        parent.provider.userName=null;
        parent.onDone.run();
    }

    @Override
    public void onResult(Object o, AsyncTasks.TaskResult result) {
        IAuthenticationResult res=(IAuthenticationResult)o;
        parent.provider.applyAuthResult(res);
        parent.provider.ensureUserInfo(parent.onDone);

    }
}
