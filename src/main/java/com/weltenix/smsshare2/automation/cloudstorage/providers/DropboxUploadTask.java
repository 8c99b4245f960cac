/*
 * Wraps one Dropbox upload as a cancellable task. compute streams the opened file through
 * uploadAndFinish, reports progress via UploadProgressListener and returns the new file's id.
 * onCancel aborts the uploader, so a cancel stops a transfer that is already under way.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadUploader;
import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.ProgressCallback;

import java.io.FileInputStream;

class DropboxUploadTask extends CancelSignal.CancellableTask<String> {
    final DropboxProvider provider;
    final UploadUploader uploader;
    final FileInputStream stream;
    final ProgressCallback listener;
    /**
     * File size taken before the upload starts; progress is reported against it.
     */
    final long totalBytes;

    DropboxUploadTask(DropboxProvider provider, UploadUploader uploader, FileInputStream stream, ProgressCallback listener, long totalBytes) {
        this.provider = provider;
        this.uploader = uploader;
        this.stream = stream;
        this.listener = listener;
        this.totalBytes = totalBytes;
    }

    @Override
    public void onCancel() {
        uploader.abort();
    }

    @Override
    public String compute() throws Exception {
        FileMetadata metadata = (FileMetadata) uploader.uploadAndFinish(stream, new UploadProgressListener(this));
        return metadata.getId();
    }
}
