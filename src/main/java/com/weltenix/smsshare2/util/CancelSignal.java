/*
 * A one-way cancel flag with a listener list, used to stop background work. Workers either poll
 * isCancelled or wrap their work in runCancellable, whose task receives onCancel when cancel is
 * called. cancel sets the flag at once, then posts the listener notification through
 * SmsShareUtils.runOnMainThread. Adding and removing listeners are synchronized on the instance,
 * and the list is created on the first add. Nothing resets the flag, so an instance cancels at
 * most one round of work.
 */
package com.weltenix.smsshare2.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to cancel background operations
 */
public class CancelSignal {
    public interface CancelListener {
        void onCancel();
    }

    private boolean cancelled;
    private List<CancelListener> listeners;

    public void cancel() {
        cancelled = true;
        // With no listener ever added, nothing is posted. A list that became empty after removals
        // is still posted, but notifies no one.
        if (listeners != null) {
            SmsShareUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    List<CancelListener> snapshot;
                    synchronized (CancelSignal.this) {
                        // Copying under the lock lets onCancel callbacks call removeListener,
                        // which runCancellable does, without disturbing the iteration.
                        snapshot = new ArrayList<>(listeners);
                    }
                    for (Iterator<CancelListener> iterator = snapshot.iterator(); iterator.hasNext();) {
                        CancelListener listener = iterator.next();
                        listener.onCancel();
                    }
                }
            }, false);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void addListener(CancelListener listener) {
        synchronized (this) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

    public boolean removeListener(CancelListener listener) {
        synchronized (this) {
            if (listeners != null) {
                return listeners.remove(listener);
            } else {
                return false;
            }
        }
    }

    /**
     * The listener stays registered only while compute runs and is removed on both the success and
     * failure paths. An exception from compute is rethrown unchanged. After a cancel, any exception
     * becomes a null result.
     */
    public <T> T runCancellable(CancellableTask<T> task) throws Exception {
        // Bridges a cancel that arrives during compute to the task's own onCancel. That call comes
        // from the posted notification, not from the thread running compute.
        CancelListener listener = new CancelListener() {
            @Override
            public void onCancel() {
                task.onCancel();
            }
        };
        addListener(listener);
        T result = null;
        try {
            result = task.compute();
        } catch (Exception e) {
            removeListener(listener);
            // Exception from the cancelled CancellableTask is an expected result
            if (!cancelled) {
                throw e;
            } else {
                return null;
            }
        }
        removeListener(listener);
        return result;
    }

    /**
     * Unit of work for runCancellable. compute runs on the caller's thread, and onCancel is called
     * from the notification that cancel posts.
     */
    public static abstract class CancellableTask<T> {
        public abstract T compute() throws Exception;

        public abstract void onCancel();
    }
}
