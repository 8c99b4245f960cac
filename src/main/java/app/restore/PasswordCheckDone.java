/*
 * Runs on the handler's thread after password checks and passes the remaining backups to
 * beginRestore.
 */
package app.restore;

class PasswordCheckDone implements Runnable {
    final PasswordCheckTask task;

    PasswordCheckDone(PasswordCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.helper.beginRestore(task.activity, task.files);
    }
}
