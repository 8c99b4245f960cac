/*
 * Callback for a share operation's readiness, progress, completion, cancellation and errors.
 */
package app.sharing;

import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;

public interface ShareCallback {
    void onTaskReady(ShareTask task);
    void onPrepareError(Throwable error);
    void onExportError(Throwable error);
    void onFinished();
    void onProgressUpdate(ShareProgressUpdateValues values);
    void onCanceled();
    void onError(Throwable error);
}
