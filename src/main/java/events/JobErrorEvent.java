/*
 * Pairs the failed job's id with the throwable that ended it; both are fixed at construction.
 */
package events;

/**
 * An export job failed with an error other than out-of-memory or a storage failure.
 */
public class JobErrorEvent {
    public final int jobId;
    public final Throwable error;

    public JobErrorEvent(int jobId, Throwable error) {
        this.jobId = jobId;
        this.error = error;
    }
}
