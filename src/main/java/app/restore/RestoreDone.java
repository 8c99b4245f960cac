/*
 * Posted to the main looper after folders are expanded: closes the progress dialog, then starts
 * password verification on the expanded list.
 */
package app.restore;

import java.util.ArrayList;

class RestoreDone implements Runnable {
	final RestoreTask task;
	final ArrayList list;

	RestoreDone(RestoreTask task, ArrayList list) {
		this.task = task;
		this.list = list;
	}

	@Override
	public void run() {
		try {
			// Dismissal is skipped for a finishing owner activity, and any exception is swallowed
			// so verification still starts.
			if (task.dialog.getOwnerActivity() == null || !task.dialog.getOwnerActivity().isFinishing()) {
				task.dialog.dismiss();
			}
		} catch (Exception x) {
		}
		task.helper.verifyBackups(task.activity, list);
	}
}
