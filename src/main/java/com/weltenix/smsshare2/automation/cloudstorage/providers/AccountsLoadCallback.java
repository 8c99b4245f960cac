/*
 * Decides how interactive sign-in continues once the MSAL application exists. The cached accounts
 * are fetched on a background task. With no cached account it starts interactive token acquisition
 * with the provider's authCallback; otherwise it shows the account picker with the provider as the
 * selection listener. A failure while loading accounts also falls back to interactive acquisition.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import android.app.Activity;

import app.accounts.picker.AccountPickerDialog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;

import java.util.ArrayList;
import java.util.List;

class AccountsLoadCallback extends AsyncTasks.TaskCallback{

    final AccountCreatedListener parent;
    final IMultipleAccountPublicClientApplication application;

    AccountsLoadCallback(AccountCreatedListener parent,
                         IMultipleAccountPublicClientApplication application
    ){

        this.parent=parent;
        this.application=application;
    }

    @Override
    public Object doInBackground() throws Exception {
        return application.getAccounts();
    }

    @Override
    public void onError(Exception exception, AsyncTasks.TaskResult result) {
        // The provider's context is cast to Activity; startAuthorization sets it to the activity
        // before this path runs.
        application.acquireToken((Activity)parent.provider.context,
                parent.provider.getScopes(),
                parent.provider.authCallback);
    }

    @Override
    public void onResult(Object o, AsyncTasks.TaskResult r) {
        List<IAccount> accounts = (List<IAccount>) o;
        if (accounts.size() == 0) {
            application.acquireToken(parent.activity,
                    parent.provider.getScopes(),
                    parent.provider.authCallback);
        } else {
            ArrayList<AccountPickerDialog.Account> accountArrayList = new ArrayList<>();
            for (IAccount iAccount : accounts) {
                // The first argument is the display name the provider stored under this account
                // id, or an empty string if none was stored. The key is the MSAL account id that
                // onAccountSelected later resolves, and imageKey points at the cached Base64
                // photo.
                AccountPickerDialog.Account account = new AccountPickerDialog.Account(parent.provider.getStoredValue(iAccount.getId()),
                        iAccount.getId(),
                        iAccount.getUsername());
                account.imageKey=parent.provider.photoCacheKey(account.key);
                accountArrayList.add(account);
            }
            AccountPickerDialog.show(parent.activity.getSupportFragmentManager(), accountArrayList, parent.provider);
        }
    }
}
