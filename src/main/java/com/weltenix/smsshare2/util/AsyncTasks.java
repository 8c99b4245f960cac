/*
 * Runs work off the main thread and hands its outcome back on the main thread. execute binds a
 * TaskResult handle to a TaskCallback, runs onStart on the main thread and then submits the
 * callback to a shared cached pool. The pool thread stores the value or error in the handle and
 * posts delivery back through the main Handler. Cancellation is a pair of flags, one on the handle
 * and one on the callback, checked on the main thread before each delivery, so a cancel() made on
 * the main thread before a posted delivery runs stops it.
 */
package com.weltenix.smsshare2.util;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Background tasks with main-thread callbacks. The work runs on a shared pool; onStart runs on the
 * main thread before it, and onSuccess/onResult/onPostExecute or onError, then onFinish and
 * onFinished, are posted to the main thread after it. After TaskResult.cancel() no further callback
 * is delivered.
 */
public class AsyncTasks {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A cached pool gives each task an idle or new thread, so tasks do not wait for one another;
     * daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncTasks");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Delivers the value of a Callable, or the error it threw, on the main thread.
     */
    public interface ResultCallback<T> {
        void onResult(T result, Callable task, Throwable error);
    }

    /**
     * Handle of a started task.
     */
    public static class TaskResult {
        private final TaskCallback<?> callback;
        /**
         * Set only once the task is submitted. When execute was called off the main thread, that
         * happens after execute has returned, so cancel() has to cope with it still being null.
         */
        private volatile Future<?> future;
        private volatile boolean cancelled;
        /**
         * Written by the pool thread under the handle's lock when the work ends; postSuccess reads
         * result to repeat a delivery.
         */
        private Object result;
        private Exception error;

        TaskResult(TaskCallback<?> callback) {
            this.callback = callback;
        }

        /**
         * Marks the task and its callback cancelled and signals its cancel token. Work already
         * running is not interrupted; it can poll the callback's cancelled flag or token.
         */
        public void cancel() {
            cancelled = true;
            if (callback != null) {
                // Both flags are set so that a check made through either the handle or the
                // callback sees the cancel.
                callback.cancelled = true;
                callback.getCancelToken().cancel();
            }
            if (future != null) {
                // false: a task already running is left to finish, while a task that has not
                // started yet is not run.
                future.cancel(false);
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * One background job. The work is doInBackground(); callers written as call() or run() are
     * reached through it.
     */
    public abstract static class TaskCallback<T> implements Callable<T> {
        /**
         * Set by TaskResult.cancel().
         */
        protected volatile boolean cancelled;
        private final CancellationSignal cancelToken = new CancellationSignal();
        private TaskResult taskResult;

        /**
         * doInBackground calls call(), which calls run(), so a subclass overrides whichever of the
         * three it likes and the others pass through. With none overridden, run() throws and the
         * task ends in onError.
         */
        public T doInBackground() throws Exception {
            return call();
        }

        @Override
        public T call() throws Exception {
            return run();
        }

        public T run() throws Exception {
            throw new UnsupportedOperationException("task has no work method");
        }

        public CancellationSignal getCancelToken() {
            return cancelToken;
        }

        public void onStart(TaskResult result) {
        }

        public void onSuccess(T result, TaskResult taskResult) {
        }

        public void onResult(T result, TaskResult taskResult) {
        }

        public void onPostExecute(T result, TaskResult taskResult) {
        }

        public void onError(Exception e, TaskResult taskResult) {
        }

        public void onFinish(TaskResult taskResult) {
        }

        public void onFinished(TaskResult taskResult) {
        }

        protected void onProgressUpdate(long current, long total) {
        }

        /**
         * Called from doInBackground; onProgressUpdate receives the values on the main thread.
         */
        protected void publishProgress(final long current, final long total) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress posted just before a cancel is dropped here, so onProgressUpdate
                    // does not run once cancel() has been called on the main thread.
                    if (!isCancelled()) {
                        onProgressUpdate(current, total);
                    }
                }
            });
        }

        /**
         * Delivers the success callbacks (with the last result) again, e.g. after a follow-up
         * task completed the work this one started.
         */
        public void postSuccess() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        // The stored result is null if the task failed or has not finished yet.
                        deliverSuccess((T) (taskResult != null ? taskResult.result : null));
                    }
                }
            });
        }

        private boolean isCancelled() {
            return cancelled || (taskResult != null && taskResult.cancelled);
        }

        /**
         * All three success hooks and both finish hooks always run, in this fixed order, so a
         * subclass may override any subset of them.
         */
        private void deliverSuccess(T value) {
            onSuccess(value, taskResult);
            onResult(value, taskResult);
            onPostExecute(value, taskResult);
            onFinish(taskResult);
            onFinished(taskResult);
        }

        private void deliverError(Exception e) {
            onError(e, taskResult);
            onFinish(taskResult);
            onFinished(taskResult);
        }
    }

    public static <T> TaskResult execute(final TaskCallback<T> callback) {
        // The handle is bound to the callback before onStart, so the callback's own cancel checks
        // can see the handle's flag from the start.
        final TaskResult taskResult = new TaskResult(callback);
        callback.taskResult = taskResult;
        // On the main thread onStart runs at once. From any other thread the start is posted, and
        // a cancel made before that post runs skips both onStart and the work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(taskResult);
            submit(callback, taskResult);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (taskResult.cancelled) return;
                    callback.onStart(taskResult);
                    submit(callback, taskResult);
                }
            });
        }
        return taskResult;
    }

    public static <T> TaskResult run(TaskCallback<T> callback) {
        return execute(callback);
    }

    public static <T> TaskResult start(TaskCallback<T> callback) {
        return execute(callback);
    }

    public static <T> TaskResult runTask(TaskCallback<T> callback) {
        return execute(callback);
    }

    public static <T> TaskResult runInBackground(TaskCallback<T> callback) {
        return execute(callback);
    }

    public static <T> TaskResult callAsync(TaskCallback<T> callback) {
        return execute(callback);
    }

    /**
     * Runs the runnable on the pool, with no callback.
     */
    public static void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }

    public static <T> TaskResult execute(final Callable<T> callable, final ResultCallback<T> resultCallback) {
        // Adapts a plain Callable: success and error both reach the one ResultCallback, with a
        // null result on error and a null error on success. The callable is passed back, so one
        // callback can serve several tasks. With a null resultCallback the work still runs but
        // nothing is reported.
        return execute(new TaskCallback<T>() {
            @Override
            public T doInBackground() throws Exception {
                return callable.call();
            }

            @Override
            public void onSuccess(T result, TaskResult taskResult) {
                if (resultCallback != null) resultCallback.onResult(result, callable, null);
            }

            @Override
            public void onError(Exception e, TaskResult taskResult) {
                if (resultCallback != null) resultCallback.onResult(null, callable, e);
            }
        });
    }

    public static <T> TaskResult executeCallable(Callable<T> callable, ResultCallback<T> resultCallback) {
        return execute(callable, resultCallback);
    }

    public static <T> TaskResult runCallable(Callable<T> callable, ResultCallback<T> resultCallback) {
        return execute(callable, resultCallback);
    }

    private static <T> void submit(final TaskCallback<T> callback, final TaskResult taskResult) {
        taskResult.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                T value = null;
                Exception error = null;
                try {
                    value = callback.doInBackground();
                } catch (Exception e) {
                    error = e;
                } catch (Throwable t) {
                    // Throwables that are not Exceptions, such as Errors, are wrapped so that
                    // onError, which takes an Exception, still hears of them.
                    error = new RuntimeException(t);
                }
                final T result = value;
                final Exception failure = error;
                synchronized (taskResult) {
                    taskResult.result = result;
                    taskResult.error = failure;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cancel check is made here on the main thread at delivery time, so a
                        // cancel that comes after the work finished but before this runnable runs
                        // still suppresses every callback.
                        if (callback.isCancelled()) return;
                        if (failure != null) {
                            callback.deliverError(failure);
                        } else {
                            callback.deliverSuccess(result);
                        }
                    }
                });
            }
        });
    }
}
