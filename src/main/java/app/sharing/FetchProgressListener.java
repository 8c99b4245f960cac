/*
 * Reports loading progress while the fetcher reads one conversation's messages in batches, and
 * tells the fetcher to stop once the export is cancelled.
 */
package app.sharing;

import com.weltenix.smsshare2.smsdb.entities.Message;

import app.backup.MessageBatchCallback;
import app.res.Strings;

import java.util.List;

class FetchProgressListener implements MessageBatchCallback {
    final ExportTask task;
    final boolean weighted;
    final int index;
    final float loadWeight;
    final int conversationCount;

    FetchProgressListener(ExportTask task, boolean weighted, int index, float loadWeight, int conversationCount) {
        this.task = task;
        this.weighted = weighted;
        this.index = index;
        this.loadWeight = loadWeight;
        this.conversationCount = conversationCount;
    }

    @Override
    public boolean isActive() {
        return !task.exporter.cancelled;
    }

    @Override
    public void onBatchReady(int batchMessages, List<Message> messages) {
        if (weighted) {
            float localProgress = (float) batchMessages / task.messageCounts[index];
            float groupProgress = localProgress * loadWeight * task.weights[index];
            if (conversationCount > 1) {
                task.publishDetailed(task.statusLine, task.exporter.context.getString(Strings.loading_messages), Math.round((task.progressBase + groupProgress) * 1000), 1000, Math.round(localProgress * 1000), 1000);
            } else {
                task.publishCount(task.exporter.context.getString(Strings.loading_messages), Math.round((task.progressBase + groupProgress) * 1000), 1000);
            }
        } else {
            if (conversationCount > 1) {
                task.publishStatusText(task.statusLine, task.exporter.context.getString(Strings.loading_messages));
            } else {
                task.publishStatus(task.exporter.context.getString(Strings.loading_messages));
            }
        }
    }
}
