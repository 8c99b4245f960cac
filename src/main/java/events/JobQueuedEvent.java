/*
 * Both values are fixed once posted, so a changed queue position needs a new event.
 */
package events;

/**
 * An export job waits in the queue; position starts at 1.
 */
public class JobQueuedEvent {
    public final int jobId;
    public final int position;

    public JobQueuedEvent(int jobId, int position) {
        this.jobId = jobId;
        this.position = position;
    }
}
