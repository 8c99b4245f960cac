/*
 * Immutable record of one conversation's download stage and batch number, posted as a sticky event
 * by the download task.
 */
package com.weltenix.smsshare2.smsdb.downloadmessages;

public class DownloadProgressEvent {
    final String conversationId;
    final int progress;
    final int state;
    /**
     * Stage codes: started and finish carry progress 0, and downloading carries the latest batch
     * number.
     */
    static final int STATE_STARTED = 0;
    static final int STATE_FINISH = 1;
    static final int STATE_DOWNLOADING = 2;

    public DownloadProgressEvent(String conversationId, int progress, int state) {
        this.conversationId = conversationId;
        this.progress = progress;
        this.state = state;
    }

}
