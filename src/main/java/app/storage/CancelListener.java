/*
 * Cancel button handler for the archive password prompt; it only cancels the dialog, leaving the
 * archive unloaded.
 */
package app.storage;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final ArchiveLoadCallback callback;

    CancelListener(ArchiveLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
