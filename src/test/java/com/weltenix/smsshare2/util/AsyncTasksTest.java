package com.weltenix.smsshare2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The callback rules the settings pages, theme loading and cloud sign-in rest on: results arrive
 * on the main thread after the call returns, success reaches both onSuccess and onResult before
 * onFinished, errors reach onError, and a cancelled task reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTasksTest {

    private static void awaitMain(List<String> calls, int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successThenFinishOnTheMainThread_errorToOnError() throws Exception {
        final List<String> calls = new ArrayList<>();
        AsyncTasks.run(new AsyncTasks.TaskCallback<String>() {
            @Override
            public String doInBackground() {
                return "done";
            }

            @Override
            public void onSuccess(String result, AsyncTasks.TaskResult taskResult) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                calls.add("success:" + result);
            }

            @Override
            public void onResult(String result, AsyncTasks.TaskResult taskResult) {
                calls.add("result:" + result);
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult taskResult) {
                calls.add("finished");
            }
        });
        assertTrue(calls.isEmpty());
        awaitMain(calls, 3);
        assertEquals(List.of("success:done", "result:done", "finished"), calls);

        final List<String> errors = new ArrayList<>();
        AsyncTasks.execute(new Callable<String>() {
            @Override
            public String call() throws Exception {
                throw new Exception("boom");
            }
        }, new AsyncTasks.ResultCallback<String>() {
            @Override
            public void onResult(String result, Callable task, Throwable error) {
                errors.add(result + ":" + error.getMessage());
            }
        });
        awaitMain(errors, 1);
        assertEquals(List.of("null:boom"), errors);
    }

    @Test
    public void cancelledTaskReportsNothing() throws Exception {
        final List<String> calls = new ArrayList<>();
        AsyncTasks.TaskResult task = AsyncTasks.run(new AsyncTasks.TaskCallback<Object>() {
            @Override
            public Object doInBackground() {
                return null;
            }

            @Override
            public void onFinished(AsyncTasks.TaskResult taskResult) {
                calls.add("finished");
            }
        });
        task.cancel();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }
}
