/*
 * Confirm button handler for the archive password prompt: it reloads the same archive node through
 * the picker with the typed text as password, reusing the failed callback's holder, list and
 * completion runnable, then dismisses the prompt.
 */
package app.storage;

import android.content.DialogInterface;
import android.widget.EditText;

import tree.TreeNode;

class PasswordRetryListener implements DialogInterface.OnClickListener {
    final ArchiveLoadCallback callback;
    final TreeNode node;
    final EditText input;

    PasswordRetryListener(ArchiveLoadCallback callback, TreeNode node, EditText input) {
        this.callback = callback;
        this.node = node;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.picker.loadArchiveWithPassword(node, callback.holder, callback.list, callback.done, input.getText().toString());
        dialog.dismiss();
    }
}
