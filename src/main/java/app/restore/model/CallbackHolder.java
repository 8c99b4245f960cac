/*
 * Immutable wrapper carrying a ProgressInfo listener as one final reference.
 */
package app.restore.model;

import progress.ProgressInfo;

public class CallbackHolder
{
    public final ProgressInfo listener;

    public CallbackHolder(ProgressInfo listener)
    {
        this.listener = listener;
    }
}
