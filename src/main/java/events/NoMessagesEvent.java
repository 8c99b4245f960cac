/*
 * Holds only the id of the job that found nothing to export.
 */
package events;

/**
 * Posted sticky when an export job found no messages to export.
 */
public class NoMessagesEvent {
    public final int jobId;

    public NoMessagesEvent(int jobId) {
        this.jobId = jobId;
    }
}
