/*
 * Runs a background listing of the Drive root's children for a GoogleDriveProvider and turns the
 * outcome into provider actions: success reports the account ready, a recoverable auth failure
 * relaunches that failure's consent intent through the provider's resultLauncher, and any other
 * failure is reported as an auth error when a listener is set.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import com.weltenix.smsshare2.util.AsyncTasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import lombok.SneakyThrows;

class DriveListCallback extends AsyncTasks.TaskCallback {
    final GoogleDriveProvider provider;

    DriveListCallback(GoogleDriveProvider provider) {
        this.provider = provider;
    }

    @Override
    @SneakyThrows
    public Object doInBackground() {
        // SneakyThrows lets the checked IOException from execute escape this method, so a failed
        // listing reaches onError.
        return provider.drive.files().list().setQ("'root' in parents").execute();
    }

    @Override
    public void onError(Exception e, AsyncTasks.TaskResult lastTaskResult) {
        if (e instanceof UserRecoverableAuthIOException) {
            UserRecoverableAuthIOException ex = (UserRecoverableAuthIOException) e;
            provider.resultLauncher.launch(ex.getIntent());

        } else if (provider.listener2 != null) {
            provider.listener2.onAuthError(provider, e);
        }
        // Both branches above still fall through to the base onError.
        super.onError(e, lastTaskResult);
    }

    @Override
    public void onSuccess(Object result, AsyncTasks.TaskResult lastTaskResult) {
        if (provider.listener2 != null) provider.listener2.onAccountReady(provider);
        super.onSuccess(result, lastTaskResult);
    }


}
