/*
 * Checked exception with a fixed message saying that AsyncToSync is already running.
 */
package com.weltenix.smsshare2.util.asynctosync;

public class AlreadyRunningException extends Exception {
    public AlreadyRunningException() {
        super("AsyncToSync is already running");
    }
}
