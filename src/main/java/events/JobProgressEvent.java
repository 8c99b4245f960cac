/*
 * Pairs a job id with the progress values object passed in; both fields are final.
 */
package events;

import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;

/**
 * Progress of a running export job.
 */
public class JobProgressEvent {
    public final int jobId;
    public final ShareProgressUpdateValues values;

    public JobProgressEvent(int jobId, ShareProgressUpdateValues values) {
        this.jobId = jobId;
        this.values = values;
    }
}
