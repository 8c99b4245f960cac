package com.weltenix.smsshare2.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class SerializationUtil {

  /**
   * Stands for "finished without an object", because a null result means "still waiting" in
   * awaitResult.
   */
  private static final Object NULL_SENTINEL = new Object();

  static Object getSentinel() {
    return NULL_SENTINEL;
  }

  private static class ObjectReaderThread extends Thread {

    private PipedInputStream input;
    private Object result = null;
    private Object lock = new Object();

    public ObjectReaderThread(PipedInputStream input) {
      this.input = input;
      start();
    }

    /**
     * Returns the sentinel when reading failed. On interrupt it returns whatever is stored, which
     * may still be null.
     */
    public Object awaitResult() {
      try {
        synchronized (lock) {
          while (result == null) {
            lock.wait();
          }
        }
      } catch (InterruptedException ignore) { }
      return result;
    }

    @Override
    public void run() {
      Object innerResult;
      try {
        innerResult = new ObjectInputStream(input).readObject();
      } catch (IOException e) {
        e.printStackTrace();
        innerResult = null;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        innerResult = null;
      }
      synchronized (lock) {
        // A failed or null read becomes the sentinel so the wait loop can end.
        if(innerResult == null) {
          result = getSentinel();
        }else {
          result = innerResult;
        }
        lock.notifyAll();
      }
    }

  }

  /**
   * Since there is no deep-clone method on the standard Java Object,
   * we use java io serialization to get a deep clone back.
   * @param o - object to copy
   * @return A deep clone of {@param o}, or null if it could not be copied
   */
  public static Object deepCopy(Object o) {
    Object result = null;
    try {
      PipedInputStream input = new PipedInputStream();
      PipedOutputStream output = new PipedOutputStream(input);
      // The object is read on another thread so that writing to the pipe cannot block on a full buffer.
      ObjectReaderThread readerThread = new ObjectReaderThread(input);
      ObjectOutputStream objectOut = new ObjectOutputStream(output);
      objectOut.writeObject(o);
      result = readerThread.awaitResult();
      // The sentinel maps back to null for the caller.
      if(result == getSentinel()) {
        result = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }
}
