/*
 * Reports download progress of one link preview inside the link phase of a conversation. The task
 * creates one instance per link, so lastPosition starts fresh for each link, while the shared
 * linkCounter tells which link of linkTotal is running.
 */
package app.sharing;

import com.weltenix.smsshare2.util.ProgressCallback;

import app.res.Strings;

class ParseProgress implements ProgressCallback {
    private long lastPosition = -1;
    final ExportTask task;
    final boolean weighted;
    final int[] linkCounter;
    final int linkTotal;
    final float linkWeight;
    final int index;
    final int conversationCount;
    private final String prefix;

    ParseProgress(ExportTask task, boolean weighted, int[] linkCounter, int linkTotal, float linkWeight, int index, int conversationCount) {
        this.task = task;
        this.weighted = weighted;
        this.linkCounter = linkCounter;
        this.linkTotal = linkTotal;
        this.linkWeight = linkWeight;
        this.index = index;
        this.conversationCount = conversationCount;
        prefix = task.exporter.context.getString(Strings.downloading_link_previews);
    }

    @Override
    public void onProgress(long position, long total) {
        // Updates where position goes backwards are dropped, and once a reported position reaches
        // 100 or more, later calls publish nothing.
        if (lastPosition <= position && lastPosition < 100) {
            lastPosition = position;
            if (weighted) {
                float localProgress = (float) position / total;
                // Completed links plus the current fraction, over all links. Example: the second
                // of 4 links half done gives (0.5 + 1) / 4 = 0.375; with linkWeight 0.2 and weight
                // 1 this adds 0.075 to progressBase.
                float groupProgress = (localProgress + linkCounter[0]) / linkTotal * linkWeight * task.weights[index];
                if (conversationCount > 1) {
                    float messageProgress = (localProgress + linkCounter[0]) / linkTotal;
                    // The label counts links from one, so this example shows "(2/4)", and the
                    // per-conversation bar shows 375 of 1000.
                    task.publishDetailed(task.statusLine, prefix + " (" + (linkCounter[0] + 1) + "/" + linkTotal + ")", Math.round((task.progressBase + groupProgress) * 1000), 1000, Math.round(messageProgress * 1000), 1000);
                } else {
                    task.publishCount(prefix + " (" + (linkCounter[0] + 1) + "/" + linkTotal + ")", Math.round((task.progressBase + groupProgress) * 1000), 1000);
                }
            } else {
                if (conversationCount > 1) {
                    task.publishStatusText(task.statusLine, prefix + " (" + (linkCounter[0] + 1) + "/" + linkTotal + ")");
                } else {
                    task.publishStatus(prefix + " (" + (linkCounter[0] + 1) + "/" + linkTotal + ")");
                }
            }
        }
    }
}
