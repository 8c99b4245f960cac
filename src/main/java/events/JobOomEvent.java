/*
 * Holds the job id and the out-of-memory error, both fixed at construction.
 */
package events;

/**
 * An export job ran out of memory.
 */
public class JobOomEvent {
    public final int jobId;
    public final Throwable error;

    public JobOomEvent(int jobId, Throwable error) {
        this.jobId = jobId;
        this.error = error;
    }
}
