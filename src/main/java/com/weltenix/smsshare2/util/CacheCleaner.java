/*
 * Finds web addresses in message text and builds a preview for one of them. extractUrls collects
 * the addresses. captureScreenshot starts a thread that fetches the page with the app's shared
 * HTTP client and fills a LinkPreview from the page's meta tags through loadPage. It can then hand
 * the html to PreviewLoader for a rendered screenshot, and it reports the preview, progress and
 * errors to the caller's callbacks. Throttle is a separate helper that blocks until activity has
 * stopped for a set time.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.weltenix.smsshare2.App;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Web links in message text and their previews: the page's title, site name, description, image
 * and icon read from its meta tags, and optionally a screenshot of the page rendered off screen.
 */
public class CacheCleaner {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Waits for a quiet spell: returns once no activity was marked for the given time. */
    public static class Throttle {
        private final long quietMillis;
        /**
         * Starts at construction, so if nothing is ever marked, the first waitUntilIdle returns
         * quietMillis after the Throttle was made.
         */
        private volatile long lastActivity = System.currentTimeMillis();

        public Throttle(long quietMillis) {
            this.quietMillis = quietMillis;
        }

        public void markActivity() {
            lastActivity = System.currentTimeMillis();
        }

        public void waitUntilIdle() {
            long wait;
            // Loops because markActivity may move lastActivity during the sleep. Example: with
            // quietMillis 500 and the last mark 200 ms ago, it sleeps 300 ms, and a mark made
            // during that sleep makes it sleep again. An interrupt ends the wait early.
            while ((wait = lastActivity + quietMillis - System.currentTimeMillis()) > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * The web addresses in text, in order and without repeats. An address written without a
     * scheme gets "http://", so it parses to a Uri with a host.
     */
    public static Iterable<String> extractUrls(String text) {
        Set<String> urls = new LinkedHashSet<>();
        if (TextUtils.isEmpty(text)) {
            return urls;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            urls.add(url);
        }
        return urls;
    }

    /**
     * Loads url's preview on a background thread and reports it to listener: on the main thread
     * when this was called from the main thread, else on the loading thread (the synchronous
     * callers wait for it there). websiteScreenshots 0 reads the meta tags only; any other value
     * also renders the page through PreviewLoader when the page answered 200. Progress goes from 0
     * to 100. A cancelled signal ends in onError.
     */
    public static void captureScreenshot(final Context context, final String url, final int websiteScreenshots,
                                         final int width, final int height, final CancelSignal cancelSignal,
                                         final LinkPreviewListener listener, final ProgressCallback progressCallback) {
        // Read here on the calling thread, because inside the new thread myLooper is never the
        // main looper.
        final boolean replyOnMain = Looper.myLooper() == Looper.getMainLooper();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LinkPreview preview = new LinkPreview();
                String html;
                try {
                    html = loadPage(context, url, preview);
                    // The cancel signal is checked only after the page has loaded; the
                    // InterruptedIOException makes a cancelled preview end in onError, the same
                    // way a failed fetch does.
                    if (cancelSignal != null && cancelSignal.isCancelled()) {
                        throw new InterruptedIOException("Link preview cancelled");
                    }
                } catch (final Exception e) {
                    deliverError(replyOnMain, listener, e);
                    return;
                }

                // A page that did not answer 200 skips the screenshot and reports only what the
                // meta tags gave.
                if (websiteScreenshots == 0 || preview.statusCode != 200) {
                    progress(progressCallback, 100);
                    deliver(replyOnMain, listener, preview);
                    return;
                }
                progress(progressCallback, 50);
                PreviewLoader.loadPreview(context, url, html, width, height, cancelSignal, new PreviewLoader.PreviewCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        preview.screenshot = bitmap;
                        progress(progressCallback, 100);
                        deliver(replyOnMain, listener, preview);
                    }

                    @Override
                    public void onError(Exception exception) {
                        // The meta tags were read, so the preview is still shown without a
                        // screenshot.
                        AppLog.logException(exception);
                        progress(progressCallback, 100);
                        deliver(replyOnMain, listener, preview);
                    }
                }, new ProgressCallback() {
                    @Override
                    public void onProgress(long progress, long total) {
                        // Maps the renderer's progress into the second half: 3 of 4 gives 50 + 150
                        // / 4 = 87 with integer division, and a total of 0 stays at 50.
                        progress(progressCallback, 50 + (total > 0 ? progress * 50 / total : 0));
                    }
                });
            }
        }, "link-preview").start();
    }

    /**
     * Fetches the page, fills preview from its meta tags and returns its html (null for a page
     * that is not html).
     */
    private static String loadPage(Context context, String url, LinkPreview preview) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = App.getHttpClient(context).newCall(request).execute();
        try {
            // Stored before the success check, so a failed page still reports its status and
            // captureScreenshot can skip rendering it.
            preview.statusCode = response.code();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            String type = body.contentType() != null ? body.contentType().toString() : "";
            // A link straight to an image is shown as that image, with the host as site name and
            // the last path segment as title, so a path ending in /a/b.png gives the title
            // "b.png".
            if (type.startsWith("image/")) {
                preview.image = BitmapFactory.decodeStream(body.byteStream());
                // response.request() is the request that produced the final response, so after a
                // redirect the host and path are those of the redirect target.
                preview.siteName = response.request().url().host();
                preview.title = response.request().url().pathSegments().isEmpty() ? null
                        : response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
                return null;
            }
            String html = body.string();
            String pageUrl = response.request().url().toString();
            // The page's final address is passed as the base URI so that relative links in the
            // document resolve against it.
            Document doc = Jsoup.parse(html, pageUrl);
            // Each field takes its first non-empty source in the order listed; the title falls
            // back to the page title and the site name to the host.
            preview.title = firstNonEmpty(meta(doc, "og:title"), meta(doc, "twitter:title"), doc.title());
            preview.siteName = firstNonEmpty(meta(doc, "og:site_name"), response.request().url().host());
            preview.description = firstNonEmpty(meta(doc, "og:description"), meta(doc, "description"),
                    meta(doc, "twitter:description"));
            String imageUrl = firstNonEmpty(meta(doc, "og:image"), meta(doc, "twitter:image"));
            if (imageUrl != null) {
                preview.image = loadBitmap(context, resolve(doc, imageUrl));
            }
            // Matches a rel of "icon" or "shortcut icon" in any case, or any rel containing
            // apple-touch-icon; the first such link in the document wins.
            Element icon = doc.selectFirst("link[rel~=(?i)^(shortcut )?icon$], link[rel~=(?i)apple-touch-icon]");
            String iconUrl = icon != null ? icon.absUrl("href") : null;
            // absUrl gives an empty string when href is missing or cannot be made absolute, and
            // then /favicon.ico at the host root is tried.
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = response.request().url().resolve("/favicon.ico").toString();
            }
            // A missing icon or image only leaves its field null, because loadBitmap catches every
            // Exception and returns null.
            preview.favicon = loadBitmap(context, iconUrl);
            return html;
        } finally {
            response.close();
        }
    }

    private static String meta(Document doc, String name) {
        // Matches both meta property= tags (Open Graph) and meta name= tags, taking the first in
        // document order. attr gives an empty string when content is missing, which firstNonEmpty
        // treats as absent.
        Element e = doc.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return e != null ? e.attr("content") : null;
    }

    private static String resolve(Document doc, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A relative address such as "/img.png" is resolved through a throwaway element against
        // the page's address, so it becomes the page's origin plus /img.png.
        Element e = doc.createElement("a").attr("href", url);
        e.setBaseUri(doc.location());
        return e.absUrl("href");
    }

    /**
     * Example: an empty og:title and a twitter:title of " Hi " give "Hi"; if every value is null
     * or empty, the result is null.
     */
    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                return v.trim();
            }
        }
        return null;
    }

    /**
     * Null when the address does not answer with a decodable image.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Response response = App.getHttpClient(context).newCall(new Request.Builder().url(url).build()).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                InputStream in = body.byteStream();
                return BitmapFactory.decodeStream(in);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Any failure, whether network or decoding, gives null, so a broken image only leaves
            // that part of the preview empty.
            return null;
        }
    }

    private static void progress(ProgressCallback callback, long value) {
        if (callback != null) {
            // Every stage reports on a fixed scale of 100.
            callback.onProgress(value, 100);
        }
    }

    private static void deliver(boolean onMain, final LinkPreviewListener listener, final LinkPreview preview) {
        if (onMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPreviewLoaded(preview);
                }
            });
        } else {
            listener.onPreviewLoaded(preview);
        }
    }

    private static void deliverError(boolean onMain, final LinkPreviewListener listener, final Exception e) {
        if (onMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        } else {
            listener.onError(e);
        }
    }

    public interface LinkPreviewListener {
        void onPreviewLoaded(LinkPreview preview);

        void onError(Exception e);
    }

    /**
     * What a page tells about itself. statusCode is the HTTP status of the page request.
     */
    public static class LinkPreview {
        public int statusCode;
        /**
         * Set only when PreviewLoader rendered the page; otherwise it stays null.
         */
        public Bitmap screenshot;
        public Bitmap favicon;
        private Bitmap image;
        private String title;
        private String siteName;
        private String description;

        public Bitmap getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getDescription() {
            return description;
        }
    }
}
