/*
 * Forwards the SDK's uploaded byte count to the task's callback, paired with the file's total
 * size; when there is no callback, updates are dropped.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import com.dropbox.core.util.IOUtil;
import com.weltenix.smsshare2.util.ProgressCallback;

class UploadProgressListener implements IOUtil.ProgressListener {
    final DropboxUploadTask task;

    UploadProgressListener(DropboxUploadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long l) {
        if (task.listener != null) {
            task.listener.onProgress(l, task.totalBytes);
        }
    }
}
