/*
 * Handles the result of reading a zip archive's entries for one row of the file picker tree. On a
 * wrong-password failure it either asks for a password, and the prompt's OK button reloads the
 * archive with the typed text, or, if a password was already tried, shows a short message. Other
 * failures are logged and the row is marked as loading, with its checkbox and arrow hidden. On
 * success, an empty archive is unchecked and marked selected, while a non-empty one is revealed in
 * the tree and the completion runnable runs.
 */
package app.storage;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import app.model.file.FolderItem;
import app.ui.adapter.LoadingAdapter;
import app.ui.common.LoadCallback;
import tree.TreeNode;

class ArchiveLoadCallback implements LoadCallback {
    final FilePickerDialog picker;
    final LoadingAdapter.LoadingHolder holder;
    final FolderItem item;
    final String password;
    final Runnable done;
    final List<TreeNode> list;

    ArchiveLoadCallback(FilePickerDialog picker, LoadingAdapter.LoadingHolder holder, FolderItem item, String password, Runnable done, List<TreeNode> list) {
        this.picker = picker;
        this.holder = holder;
        this.item = item;
        this.password = password;
        this.done = done;
        this.list = list;
    }

    @Override
    public void onError(TreeNode node, Exception e) {
        holder.progress.setVisibility(View.GONE);
        if (e instanceof ZipException && ((ZipException) e).getType() == ZipException.Type.WRONG_PASSWORD) {
            holder.getArrow().setVisibility(View.VISIBLE);
            // A null password means this was the first attempt, made without a password, so the
            // user is asked for one. A failure with a password already given only shows a toast.
            if (password == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(picker.getContext());
                builder.setTitle(StringIds.passwordTitle);
                EditText input = new EditText(picker.getContext());
                input.setHint(StringIds.passwordHint);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);
                builder.setPositiveButton(StringIds.okButton, new PasswordRetryListener(this, node, input));
                builder.setNegativeButton(StringIds.cancelButton, new CancelListener(this));
                builder.show();
            } else {
                Toast.makeText(picker.getContext(), StringIds.wrongPasswordMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e("testdialog", Log.getStackTraceString(e));
            Toast.makeText(picker.getContext(), picker.getString(StringIds.loadErrorFormat, e.getMessage()), Toast.LENGTH_SHORT).show();
            holder.loadingView.setVisibility(View.VISIBLE);
            item.loading = true;
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.getArrow().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaded(TreeNode node) {
        holder.progress.setVisibility(View.GONE);
        // An archive with no matching entries is unchecked through the picker so it leaves the
        // selection, then marked selected as an empty row.
        if (node.isEmpty()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            FolderItem f = (FolderItem) node.getItem();
            f.checked = false;
            picker.onCheckChanged(node, false);
            f.setSelected(true);
            Toast.makeText(picker.getContext(), StringIds.emptyArchiveMessage, Toast.LENGTH_SHORT).show();
        } else {
            holder.getArrow().setVisibility(View.VISIBLE);
            item.title = password;
            picker.adapter.reveal(node);
            done.run();
        }
    }
}
