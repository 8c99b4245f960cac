/*
 * Receives the failed preview view and its cause, which may be null.
 */
package app.attachment.parser;

import android.view.View;

public interface PreviewCallback {
    void onPreviewError(View preview, Exception e);
}
