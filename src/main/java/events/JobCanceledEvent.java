/*
 * Holds only the id of the job, so a receiver can tell which job ended.
 */
package events;

/**
 * Posted sticky when an export job was cancelled, or dropped from the queue.
 */
public class JobCanceledEvent {
    public final int jobId;

    public JobCanceledEvent(int jobId) {
        this.jobId = jobId;
    }
}
