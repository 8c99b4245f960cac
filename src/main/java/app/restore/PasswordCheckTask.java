/*
 * Runs on a worker thread to get passwords for zip backups before a restore. Each entry with no
 * password whose document is an existing zip file is first checked with a null password. If that
 * check fails, the user is asked through RestoreHelper.askPassword until a check succeeds or the
 * prompt is cancelled, and cancelling removes the entry. Any entries left are then posted to the
 * handler for beginRestore.
 */
package app.restore;

import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.ZipUtils;

import backup.BackupFile;

import java.util.ArrayList;
import java.util.Iterator;

class PasswordCheckTask implements Runnable{
    final RestoreHelper helper;
    final  ArrayList files;
    final AppCompatActivity activity;

    final Handler handler;

    PasswordCheckTask(RestoreHelper helper, ArrayList files, AppCompatActivity activity, Handler handler) {
        this.helper = helper;
        this.files = files;
        this.activity = activity;
        this.handler = handler;
    }

    @Override

    public void run() {
        for (Iterator<BackupFile> it = files.iterator(); it.hasNext(); ) {
            BackupFile bf = it.next();
            if (TextUtils.isEmpty(bf.password)) {
                DocumentFile df = bf.getDocumentFile(activity);
                if (df != null && df.exists() && !df.isDirectory()) {
                    String extension = FileUtils2.getExtensionFromName(df.getName());
                    // Folders, missing documents and files with other extensions pass through
                    // unchanged and keep no password.
                    if (extension != null && extension.equalsIgnoreCase("zip")) {
                        boolean encrypted = ZipUtils.checkPasswordForFile(activity, df, null);
                        String pass = null;
                        boolean firstAttempt = true;
                        if (!encrypted) {
                            do {
                                pass = RestoreHelper.askPassword(activity, handler, df.getName(), firstAttempt);
                                firstAttempt = false;
                                if (pass == null) {

                                    // The iterator's remove lets the list shrink while it is being
                                    // walked, and the cancelled file drops out of the restore.
                                    it.remove();
                                    break;
                                }
                                encrypted = ZipUtils.checkPasswordForFile(activity, df, pass);
                            } while (!encrypted);
                        }
                        bf.password = pass;
                    }
                }
            }
        }
        // When every file was cancelled, nothing is posted and the restore stops here.
        if (files.size() > 0) {
            handler.post(new PasswordCheckDone(this));
        }
    }
}
