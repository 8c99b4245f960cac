/*
 * Shows archive progress during the final zip step and passes cancellation and errors between the
 * export task and the zip archiver.
 */
package app.sharing;

import com.weltenix.smsshare2.util.ZipArchiver;

import app.res.Strings;

import lombok.SneakyThrows;

class ZipProgressListener implements ZipArchiver.ZipProgressListener {
    final ExportTask task;
    final float zipWeight;
    final int conversationCount;

    ZipProgressListener(ExportTask task, float zipWeight, int conversationCount) {
        this.task = task;
        this.zipWeight = zipWeight;
        this.conversationCount = conversationCount;
    }

    @Override
    public void onProgress(int progress) {
        // In indeterminate mode the raw percentage is shown out of 100, and cache checks still
        // drop repeated values.
        if (task.exporter.indeterminate)
            task.publishCount(task.exporter.context.getString(Strings.compressing), progress, 100);
        else {
            String str = task.exporter.context.getString(Strings.compressing);
            float zipProgress = progress / 100f;
            // Example: a progressBase of 0.8 after all conversations, zipWeight 0.2 and 50 percent
            // give 0.9, published as 900 of 1000.
            float groupProgress = zipProgress * zipWeight;
            if (conversationCount > 1) {
                task.publishWeighted(str, Math.round((task.progressBase + groupProgress) * 1000), 1000, Math.round(zipProgress * 1000), 1000);
            } else {
                task.publishCount(str, Math.round((task.progressBase + groupProgress) * 1000), 1000);
            }
        }
    }

    @Override
    public boolean shouldCancel() {
        // Reads the export's shared cancelled flag, which cancel sets.
        return task.exporter.cancelled;
    }

    /**
     * Rethrown, so zipExport stops before it deletes the exported files and the export ends with
     * this error.
     */
    @Override
    @SneakyThrows
    public void onError(Throwable e) {
        throw e;
    }

    @Override
    public void onFinish() {

    }

}
