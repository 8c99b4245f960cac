/*
 * Gives link preview parsers a cancel signal that reports the exporter's shared cancelled flag.
 */
package app.sharing;

import com.weltenix.smsshare2.util.CancelSignal;

class CancelCheck extends CancelSignal {
    final ExportTask task;

    CancelCheck(ExportTask task) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        return task.exporter.cancelled;
    }
}
