/*
 * Pairs a job id with whether cancelling is allowed while the job is being prepared.
 */
package events;

/**
 * An export job left the queue and is being prepared. cancelable tells whether the progress
 * dialog may offer cancel.
 */
public class JobPreparingEvent {
    public final int jobId;
    public final boolean cancelable;

    public JobPreparingEvent(int jobId, boolean cancelable) {
        this.jobId = jobId;
        this.cancelable = cancelable;
    }
}
