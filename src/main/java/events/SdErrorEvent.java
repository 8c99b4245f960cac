/*
 * Pairs the job id with the storage error that stopped it.
 */
package events;

/**
 * An export job could not write to its storage (SDException).
 */
public class SdErrorEvent {
    public final int jobId;
    public final Throwable error;

    public SdErrorEvent(int jobId, Throwable error) {
        this.jobId = jobId;
        this.error = error;
    }
}
