/*
 * Carries the exception from a failed message download so the service can post it on the event
 * bus.
 */
package com.weltenix.smsshare2.smsdb.downloadmessages;

public class DownloadFailedEvent {
    private final Throwable error;

    DownloadFailedEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
