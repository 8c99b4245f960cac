/*
 * Wraps a RestoreService.RestoreResult listener in a single final field that only the constructor
 * sets.
 */
package app.restore.model;

import com.weltenix.smsshare2.restore.service.RestoreService;

public class RestoreListenerHolder
{
    public final RestoreService.RestoreResult restoreListener;

    public RestoreListenerHolder(RestoreService.RestoreResult listener)
    {
        this.restoreListener = listener;
    }
}
