/*
 * Runs on a worker thread: flattens the picked entries with expandFolders and posts RestoreDone to
 * the main-looper handler.
 */
package app.restore;

import android.app.ProgressDialog;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import backup.BackupFile;

import java.util.ArrayList;

class RestoreTask implements Runnable {
	final RestoreHelper helper;
	final ArrayList files;
	final Handler handler;
	final ProgressDialog dialog;
	final AppCompatActivity activity;

	RestoreTask(RestoreHelper helper, ArrayList files, Handler handler, ProgressDialog dialog, AppCompatActivity activity) {
		this.helper = helper;
		this.files = files;
		this.handler = handler;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void run() {
		// Listing folders happens here, off the main thread, while the progress dialog stays
		// visible.
		ArrayList<BackupFile> list = helper.expandFolders(files);
		handler.post(new RestoreDone(this, list));
	}
}
