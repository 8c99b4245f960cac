/*
 * Runs work on a new single-thread executor and reports back on the main looper. run posts
 * onPreExecute to the main thread and blocks the worker until it returns. The worker then calls
 * RunInBackground and posts onPostExecute, or onError on an exception, followed by onFinish and
 * the handle's finish actions, unless the wrapper was cancelled. The returned AsyncTask handle
 * carries a CancellationSignal whose listener marks the wrapper cancelled, interrupts the future
 * and fires onCancel and onFinish. await counts the handles still running under syncLock and hooks
 * a latch countdown into each handle's finish actions.
 */
package com.aditya.filebrowser.utils;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Async
{
    /**
     * Shared by every AsyncTask and by await, so counting running tasks and adding finish actions
     * cannot interleave with a task marking itself finished and running its actions.
     */
    static private Object syncLock = new Object();

    public static class AsyncTask
    {
        private boolean mIsRunning = true;
        private List<Runnable> mFinishActions = new ArrayList<>();
        private CancellationSignal mCancel = new CancellationSignal();

        private void addFinishAction(Runnable r) {
            mFinishActions.add(r);
        }

        /**
         * Reached from the result and error posts and from the cancel listener. The flag is
         * cleared and the actions are run in one syncLock hold, so an await cannot count this task
         * as running and then miss its countdown.
         */
        private void onFinishTask()
        {
            synchronized (syncLock)
            {
                setRunning(false);
                for (Runnable r : mFinishActions)
                {
                    r.run();
                }
            }
        }

        /**
         * Writes under the instance monitor, which isRunning reads under, and under syncLock,
         * which the count in await reads under.
         */
        private synchronized void setRunning(boolean b){
            synchronized (syncLock) {
                mIsRunning = b;
            }
        }

        public void cancel(){
            // Skips a task that is already cancelled or no longer marked running, so a finished
            // task does not get onCancel and a second onFinish.
            if(!mCancel.isCanceled() && mIsRunning){
                mCancel.cancel();
            }
        }

        public synchronized boolean isRunning() {
            return mIsRunning;
        }
    }

    public static void await(AsyncTask... tasks)
    {
        await(-1, null, tasks);
    }

    /**
     * The handle is not returned, so work started this way can be neither cancelled nor awaited.
     */
    public static void run(Runnable runnable){
        run(new AsyncWrapper() {
            @Override
            public Object RunInBackground() {
                runnable.run();
                return null;
            }
        });
    }

    public static boolean await(long timeout, TimeUnit unit, AsyncTask... tasks)
    {
        final CountDownLatch latch;
        synchronized (syncLock)
        {
            int c = 0;
            for (AsyncTask t : tasks)
            {
                // Only running tasks are counted. For example, three handles of which one has
                // finished give a latch of 2, so the wait does not depend on a handle that will
                // not finish again.
                if (t.mIsRunning)
                {
                    c++;
                }
            }
            latch = new CountDownLatch(c);
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    latch.countDown();
                }
            };
            for (AsyncTask t : tasks)
            {
                t.addFinishAction(r);
            }
        }

        try
        {
            // -1 waits without limit and reports true. Any other value is a bounded wait that
            // returns false when time runs out.
            if(timeout == -1) {
                latch.await();
                return true;
            }
            else {
                return latch.await(timeout, unit);
            }
        }
        catch (InterruptedException e)
        {
            throw sneakyThrow(e);
        }
    }

    public static abstract class AsyncWrapper<T>
    {
        Handler handler;
        private Runnable runnable;
        private ExecutorService executer;
        private CancellationSignal mCancellationSignal;

        protected CancellationSignal getCancellationSignal(){
            return mCancellationSignal;
        }

        /**
         * Set by the cancel listener, which has already fired onCancel and onFinish. The posted
         * result and error handlers check it and then skip all of their callbacks.
         */
        protected boolean isCanceled = false;
        public AsyncWrapper() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        public abstract T RunInBackground();
        protected void onProgress(long position, long size) {}

        public void onPreExecute(AsyncTask task) {}

        protected void publishProgress(long position, long size){
            publishProgress(position, size, null);
        }

        /**
         * executer and runnable are assigned just before RunInBackground, so this works only from
         * that point on. It resubmits the whole worker body, repeating onPreExecute, the
         * background call and the result posting on the same executor.
         */
        public void reRun(){
            executer.submit(runnable);
        }

        /**
         * Posted to the main looper, so onProgress runs on the main thread in posting order. obj
         * is not passed on.
         */
        protected void publishProgress(final long position, final long size, Object obj){
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onProgress(position, size);
                }
            });
        }
        public void onPostExecute(T t, AsyncTask task){}
        public void onFinish(AsyncTask task){}
        public void onError(Exception e, AsyncTask task){}

        public void onCancel(AsyncTask task){}
    }

    public static <T> AsyncTask run(final AsyncWrapper<T> r)
    {
        final ExecutorService executer = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        final AsyncTask asyncTask = new AsyncTask();
        final Future<?> future = executer.submit(new Runnable()
        {
            public void run()
            {
                final CountDownLatch startLatch = new CountDownLatch(1);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        r.onPreExecute(asyncTask);
                        startLatch.countDown();
                    }
                });
                try
                {
                    // The worker waits here until onPreExecute has run on the main thread. An
                    // interrupt during the wait is swallowed and the work starts anyway.
                    startLatch.await();
                }
                catch (InterruptedException e)
                {
                }
                try
                {
                    r.executer = executer;
                    r.runnable = this;
                    final T result = r.RunInBackground();
                    // A throw from onPostExecute is handed to onError, and onFinish and the finish
                    // actions still run after it.
                    handler.post(() -> {
                        if(!r.isCanceled) {
                            try {
                                r.onPostExecute(result, asyncTask);
                            }catch (Exception e){
                                r.onError(e, asyncTask);
                            }
                            r.onFinish(asyncTask);
                            asyncTask.onFinishTask();
                        }
                    });
                }
                catch (final Exception e)
                {
                    handler.post(() -> {
                        if(!r.isCanceled) {
                            r.onError(e, asyncTask);
                            r.onFinish(asyncTask);
                            asyncTask.onFinishTask();
                        }
                    });
                }
            }
        });
        r.mCancellationSignal = asyncTask.mCancel;
        asyncTask.mCancel.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                r.isCanceled = true;
                // Interrupts the worker if it is still running. Suppressing the result relies on
                // isCanceled, not on the interrupt.
                future.cancel(true);
                r.onCancel(asyncTask);
                r.onFinish(asyncTask);
                asyncTask.onFinishTask();
            }
        });
        return asyncTask;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
