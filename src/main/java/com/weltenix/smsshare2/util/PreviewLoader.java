/*
 * Renders a web page in an offscreen WebView and captures a square thumbnail of it; the page is
 * either a URL or given HTML that uses the URL as its base. loadPreview merges concurrent requests
 * for the same URL into one load: later callers only add their callback to the pending list.
 * notifySuccess or notifyError then delivers to every waiting callback and clears the entry. The
 * load runs on the main thread, where PreviewWebViewClient tracks redirects, progress and HTTP
 * errors. A capture task runs once the page is done, or once a timeout forces completion.
 */
package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/* package */ class PreviewLoader {

  /**
   * Keyed by URL. An entry exists while a load for that URL is in flight and holds every callback
   * waiting on it. Every access synchronizes on the map itself.
   */
  private final static HashMap<String, List<PreviewCallback>> pendingLoads = new HashMap<>();

  static public void loadPreview(final Context context, 
                                 final String url, 
                                 final String html, 
                                 final int width, 
                                 final int height,
                                 CancelSignal cancelSignal, 
                                 PreviewCallback resultCallback, 
                                 ProgressCallback progressCallback) {
    final boolean[] loading = { false };
    synchronized (pendingLoads) {
      final List<PreviewCallback> list;
      // A duplicate URL starts no second WebView, and that caller's progress callback and cancel
      // signal go unused.
      if(pendingLoads.containsKey(url)) {
        list = pendingLoads.get(url);
        list.add(resultCallback);
        return;
      }else {
        list = new ArrayList<>();
        list.add(resultCallback);
        pendingLoads.put(url, list);
      }
    }
    // A WebView must be created and driven on the main thread, so the task is posted there.
    SmsShareUtils.runOnMainThread(new PreviewLoadTask(context, cancelSignal, url, progressCallback,
      loading, height, width, html),
    false);
  }

  /**
   * Callbacks run while the lock is held, and the entry is removed afterwards, so a later load of
   * the same URL starts fresh. A call for a URL with no entry does nothing.
   */
  static void notifyError(String url, Exception error) {
    synchronized (pendingLoads) {
      List<PreviewCallback> callbacks = pendingLoads.get(url);
      if(callbacks != null) {
        for(PreviewCallback c: callbacks) {
          c.onError(error);
        }
      }
      pendingLoads.remove(url);
    }
  }

  /**
   * Delivers the thumbnail, or null after a cancel or a blank capture, to each waiter and clears
   * the entry.
   */
  static void notifySuccess(String url, Bitmap thumbnail) {
    synchronized (pendingLoads) {
      List<PreviewCallback> callbacks = pendingLoads.get(url);
      if(callbacks != null) {
        for(PreviewCallback c: callbacks) {
          c.onLoaded(thumbnail);
        }
      }
      pendingLoads.remove(url);
    }
  }

  /**
   * Per-load state shared by the chrome client, the page client and the timeout runnables.
   */
  static class PreviewLoadTask implements Runnable {

    final Context context;
    final CancelSignal cancelSignal;
    final String url;
    final ProgressCallback progressCallback;
    final boolean[] loading;
    final int height;
    final int width;
    final String html;

    /**
     * redirectCount starts at 1 for the initial page, rises on each overridden navigation and
     * falls on each onPageFinished. finished guards the single capture, and timedOut forces a
     * capture on the next onPageFinished.
     */
    int redirectCount;
    boolean finished;
    boolean timedOut;
    int progress;
    private Bitmap favicon;

    PreviewLoadTask(Context context,
                    CancelSignal cancelSignal,
                    String url,
                    ProgressCallback progressCallback,
                    boolean[] loading,
                    int height,
                    int width,
                    String html) {
      this.context = context;
      this.cancelSignal = cancelSignal;
      this.url = url;
      this.progressCallback = progressCallback;
      this.loading = loading;
      this.height = height;
      this.width = width;
      this.html = html;
      finished = false;
      timedOut = false;
      progress = 0;
      redirectCount = 1;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run() {
      final WebView webView = new WebView(context);
      webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36");
      // An offscreen WebView gets no size from a parent, so it is measured and laid out by hand to
      // a 3000 by 3000 area before loading.
      webView.measure(3000, 3000);
      webView.layout(0, 0, 3000, 3000);
      webView.getSettings().setJavaScriptEnabled(true);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
          return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          super.onProgressChanged(view, newProgress);
          // If the signal is cancelled, the waiters get a null bitmap. The progress is kept for
          // the readiness check in onPageFinished and is forwarded as a fraction of 100.
          if(cancelSignal != null) {
            if(cancelSignal.isCancelled()) {
              notifySuccess(url, null); /* Finish with null instead of bitmap */
            }
          }
          progress = newProgress;
          if(PreviewLoadTask.this.progressCallback != null) {
            PreviewLoadTask.this.progressCallback.onProgress(progress, 100L);
          }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
          super.onReceivedIcon(view, icon);
          PreviewLoadTask.this.favicon = icon;
        }
      });
      PreviewWebViewClient webViewClient = new PreviewWebViewClient(this);
      webView.setWebViewClient(webViewClient);
      // Tells the timeout that the page is still pending; it is cleared when the capture starts.
      loading[0] = true;
      if(cancelSignal != null) {
        cancelSignal.addListener(new CancelSignal.CancelListener() {
          @Override
          public void onCancel() {
            // The listener removes itself, so a repeated cancel does nothing more.
            webView.stopLoading();
            cancelSignal.removeListener(this);
          }
        });
      }
      // When HTML is given, the URL serves only as the base for relative links and as the key of
      // the pending entry.
      if(html == null) {
        webView.loadUrl(url);
      }else {
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
      }

      final Handler handler = new Handler();
      // After 5 seconds, the timeout checks whether the page is still loading and, if so, forces a
      // capture.
      handler.postDelayed(new TimeoutRunnable(this, webView, handler, webViewClient), 5000);
    }

    /**
     * Decides when the page is ready for capture and turns HTTP errors on the main document into
     * failures.
     */
    class PreviewWebViewClient extends WebViewClient {

      private boolean cancelled = false;
      /**
       * Every intercepted resource request marks activity here, and the capture waits on it for
       * the page to go idle.
       */
      CacheCleaner.Throttle t = new CacheCleaner.Throttle(1000);
      final PreviewLoadTask callbackObj;
      /**
       * URL of the current top-level navigation, used to tell the main document's HTTP errors
       * apart from those of sub-resources.
       */
      private String lastUrl;

      PreviewWebViewClient(PreviewLoadTask callbackObj) {
        this.callbackObj = callbackObj;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(cancelSignal != null) {
          if(cancelSignal.isCancelled()) {
            notifySuccess(this.callbackObj.url, null);
          }
        }
        // Capture once every redirect has finished and the page is fully loaded, or after the timeout
        redirectCount--;
        // Example: a page with one redirect raises the count to 2. The first onPageFinished brings
        // it to 1 and is logged as blocked; the second reaches 0 and, at progress 100 with no HTTP
        // error, starts the capture. A timeout bypasses all these conditions.
        if(timedOut || (redirectCount <= 0 && progress >= 100 && !cancelled)) {
          // Makes the capture happen at most once, since the timeout path can call onPageFinished
          // again.
          if(finished) {
            return;
          }
          finished = true;
          loading[0] = false;
          AsyncTasks.execute(new CaptureTask(this, view));
        } else {
          String log = "Preview onPageFinished blocked mPagesRedirected=" + redirectCount + "," +
          "mPageProgress=" + progress + "," + "cancelled=" + cancelled;
          AppLog.logInfo(log);
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        lastUrl = url;
        if(progressCallback != null) {
          progressCallback.onProgress(0L, 100L);
        }
      }

      @Override
      public void  onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(cancelSignal != null) {
          if(cancelSignal.isCancelled()) {
            notifyError(url, new Exception(description)); 
          }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if(errorResponse.getStatusCode() >= 400 &&
        errorResponse.getStatusCode() != 429 /*too many requests*/) {
          if(request.getUrl().toString().equals(lastUrl)) {
            cancelled = true;
            notifyError(callbackObj.url, new Exception("onReceivedHttpError "  + errorResponse.getStatusCode()));
          }
        }
        super.onReceivedHttpError(view, request, errorResponse);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if(cancelSignal != null) {
          if(cancelSignal.isCancelled()) {
            notifyError(callbackObj.url, new Exception(error.toString()));
          }
        }
        // Cancelling the handler refuses the connection that had the certificate error.
        if(handler != null) {
          handler.cancel();
        }else{
          super.onReceivedSslError(view, handler, error);
        }
      }

      @Nullable
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        t.markActivity();
        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Counts the extra navigation so that onPageFinished waits for it, and records it as the
        // current top-level URL before loading it in this view.
        redirectCount++;
        lastUrl = url;
        view.loadUrl(url);
        return false;
      }

      class CaptureTask extends AsyncTasks.TaskCallback<Bitmap> {

        final PreviewWebViewClient client;
        final WebView webView;

        CaptureTask(PreviewWebViewClient client, WebView webView) {
          this.client = client;
          this.webView = webView;
        }

        @Override
        public Bitmap doInBackground() {
          // Waits until resource requests have quieted down before taking the screenshot.
          client.t.waitUntilIdle();
          Bitmap screenshot = BitmapUtils.captureView(webView, -1);
          // A screenshot of one solid color means nothing was rendered, so the bitmap is freed and
          // the waiters get null instead of a blank image.
          if(BitmapUtils.isSolidColor(screenshot, -1)) {
            screenshot.recycle();
            return null;
          }
          // The square side is the smaller requested dimension. For example, width 320 and height
          // 200 give a 200 by 200 target.
          int min = Math.min(PreviewLoadTask.this.height, PreviewLoadTask.this.width);
          Bitmap clipped = BitmapUtils.resize(screenshot, min, min, true);
          return clipped;
        }

        @Override
        public void onError(Exception err, AsyncTasks.TaskResult result) {
          super.onError(err, result);
          notifyError(client.callbackObj.url, err);
        }

        @Override
        public void onSuccess(Bitmap result, AsyncTasks.TaskResult taskResult) {
          notifySuccess(client.callbackObj.url, result);
        }
      }
    }

    class TimeoutRunnable implements Runnable {

      final PreviewLoadTask task;
      final WebView webView;
      final Handler handler;
      final WebViewClient client;

      TimeoutRunnable(PreviewLoadTask task, WebView webView, Handler handler, WebViewClient client) {
        this.task = task;
        this.webView = webView;
        this.handler = handler;
        this.client = client;
      }

      @Override
      public void run() {
        if(cancelSignal != null) {
          if(cancelSignal.isCancelled()) {
            notifySuccess(this.task.url, null); //Finish with null instead of bitmap
            return;
          }
        }
        // If the page is still loading, the task is marked timed out and the load is stopped. 500
        // ms later, onPageFinished is called by hand in case stopping did not trigger it, and
        // timedOut there bypasses the redirect and progress checks.
        if(task.loading[0]) {
          task.timedOut = true;
          webView.stopLoading();
          handler.postDelayed(new DelayedFinishRunnable(this), 500);
        }
      }

      class DelayedFinishRunnable implements Runnable {

        final PreviewLoadTask.TimeoutRunnable timeout;

        DelayedFinishRunnable(PreviewLoadTask.TimeoutRunnable timeout) {
          this.timeout = timeout;
        }

        @Override
        public void run() {
          if(!this.timeout.task.finished) {
            timeout.client.onPageFinished(this.timeout.webView, this.timeout.task.url);
          }
        }
      }
    }
  }

  /**
   * onLoaded may receive null when the load was cancelled or the page rendered as one solid color.
   */
  public interface PreviewCallback {

    void onLoaded(Bitmap bitmap);
    void onError(Exception exception);
  }

}
