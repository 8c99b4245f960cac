/*
 * Turns the sharer's per-conversation export progress into overall progress, adding this
 * conversation's export share to the task's progressBase and publishing thousandths.
 */
package app.sharing;

import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;

import app.res.Strings;

class FileProgressListener implements ProgressListener {
    final ExportTask task;
    final boolean weighted;
    final float exportWeight;
    final int index;
    final int conversationCount;
    private String statusText;

    FileProgressListener(ExportTask task, boolean weighted, float exportWeight, int groupsCompleted, int conversationCount) {
        this.task = task;
        this.weighted = weighted;
        this.exportWeight = exportWeight;
        this.index = groupsCompleted;
        this.conversationCount = conversationCount;
        statusText = task.exporter.context.getString(Strings.exporting);
    }

    @Override
    public void onProgress(float localProgress) {
        if (weighted) {
            float groupProgress = localProgress * exportWeight * task.weights[index];
            if (conversationCount > 1) {
                task.publishDetailed(task.statusLine, statusText, Math.round((task.progressBase + groupProgress) * 1000), 1000, Math.round(localProgress * 1000), 1000);
            } else {
                task.publishCount(statusText, Math.round((task.progressBase + groupProgress) * 1000), 1000);
            }
        } else {
            if (conversationCount > 1) {
                task.publishStatusText(task.statusLine, statusText);
            } else {
                task.publishStatus(statusText);
            }
        }
    }

    @Override
    public void onMessage(String text) {
        ShareProgressUpdateValues values = new ShareProgressUpdateValues();
        values.showTotal = conversationCount > 1;
        values.status = task.statusLine;
        values.status2 = text;

        statusText = text;
        task.publishValues(values);
    }

    @Override
    public void onFinished(Boolean result) {

    }
}
