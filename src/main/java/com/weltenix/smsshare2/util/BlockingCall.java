/*
 * Turns a callback-based task into a blocking call. runBlocking gives the task a listener, starts
 * it, and waits on a one-count latch until the task calls deliverResult or deliverError. A
 * delivered error is rethrown unchecked; otherwise the delivered result is returned.
 */
package com.weltenix.smsshare2.util;

import java.util.concurrent.CountDownLatch;

public class BlockingCall {

  public static abstract class AsyncTask2 {

    private ResultCallback listener;

    abstract void execute();

    protected void deliverResult(Object result) {
      listener.onResult(result);
    }

    protected void deliverError(Exception error) {
      listener.onError(error);
    }

    protected void setListener(ResultCallback listener) {
      this.listener = listener;
    }
  }

  interface ResultCallback {

    void onResult(Object o);

    void onError(Exception e);
  }

  public static Object runBlocking(final AsyncTask2 task) {
    final CountDownLatch c = new CountDownLatch(1);
    // One-slot arrays let the anonymous listener store its values, because locals captured by an
    // inner class must be final.
    final Object[] resultBox = new Object[1];
    final Exception[] errorBox = new Exception[1];
    task.setListener(new ResultCallback() {
      @Override
      public void onResult(Object result) {
        resultBox[0] = result;
        c.countDown();
      }

      @Override
      public void onError(Exception e) {
        errorBox[0] = e;
        c.countDown();
      }
    });
    task.execute();
    try {
      // If execute delivers synchronously, the count is already zero and await returns at once. An
      // interrupt while waiting ends the call with null.
      c.await();
    } catch (InterruptedException e) {
      return null;
    }
    if(errorBox[0] != null) {
      throw BlockingCall.<RuntimeException>sneakyThrow(errorBox[0]);
    }
    return resultBox[0];
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
