/*
 * Previews image attachments by decoding the uri's bitmap, from bundled assets or through the
 * content resolver, scaled to the requested bounds. getThumbnail decodes in two passes: a
 * bounds-only read, then a subsampled decode. loadDrawable wraps the result in a CachedDrawable
 * stored in the shared ImageCache under a key made from the uri and the size. createView either
 * fills an image view at once from that cache or, for uncached asynchronous requests, returns a
 * frame with a spinner and fills it from a background task. setContext and setAttachment must be
 * called first.
 */
package app.attachment.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import res.StringRes;

import app.cache.CachedDrawable;
import app.cache.ImageCache;

import com.weltenix.smsshare2.imagecache.RecyclingImageView;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.RatioFrameLayout;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;

/**
 * Generic image preview provider
 */
public class ImagePreviewProvider implements PreviewProvider {
    protected Context context;
    protected Attachment attachment;

    @Override
    public DocumentFile resolveDocumentFile(final DocumentFile documentFile,
                                            final PreferencesHelper mPreferencesHelper) {
        return null;
    }

    /**
     * A path starting with /android_asset/ is opened through the asset manager with that prefix
     * removed, so /android_asset/img/a.png opens img/a.png. Any other uri, or one with an empty
     * path, goes to the content resolver. Each call returns a new stream that the caller must
     * close.
     */
    private InputStream openStream() throws IOException {
        InputStream inputStream = null;
        // If this is Android Asset then use Asset Manager
        if (!TextUtils.isEmpty(attachment.uri.getPath())) {
            String strPath = attachment.uri.getPath();
            final String cpPrefix = "/android_asset/";
            if (strPath.startsWith(cpPrefix)) {
                strPath = strPath.substring(cpPrefix.length());
                inputStream = context.getAssets().open(strPath);
            }
        }
        if (inputStream == null)
            inputStream = context.getContentResolver().openInputStream(attachment.uri);
        return inputStream;
    }

    private CachedDrawable loadDrawable(final int maxWidth, final int maxHeight,
                                        final PreferencesHelper mPreferencesHelper) {
        // The key joins the uri string with both limits, so the same image requested at 800x600
        // and at 400x300 is decoded and cached twice, as separate entries.
        final String cacheKey = attachment.uri + "," + maxWidth + "," + maxHeight;
        final ImageCache imageCache = ImageCache.getInstance();
        CachedDrawable drawable = imageCache.get(cacheKey);
        if (drawable != null)
            return drawable;

        // Decodes synchronously with maxSize 0 and fitHeight true. Exceptions from getThumbnail
        // reach the caller, and a null bitmap is not cached, so the next call tries again.
        final Bitmap bitmap = getThumbnail(maxWidth, maxHeight, 0, true, mPreferencesHelper);
        if (bitmap == null)
            return null;

        drawable = new CachedDrawable(context.getResources(), bitmap);
        imageCache.put(cacheKey, drawable);
        return drawable;
    }

    private boolean isCached(final int width, final int height) {
        final String cacheKey = attachment.uri + "," + width + "," + height;
        final ImageCache imageCache = ImageCache.getInstance();
        final CachedDrawable drawable = imageCache.get(cacheKey);
        return drawable != null;
    }

    public static boolean isImageMime(final String mimeType) {
        // This is a prefix match on the MIME string, so image/png and image/svg+xml both return
        // true.
        return mimeType.startsWith("image");
    }

    public static boolean isImageExtension(final String extension) {
        // Matching is exact and case-sensitive: jpg returns true but JPG returns false, and an
        // empty or null extension returns false.
        if (!TextUtils.isEmpty(extension)) {
            switch (extension) {
                case "bmp":
                case "gif":
                case "jpg":
                case "jpeg":
                case "png":
                case "webp":
                    return true;
            }
        }
        return false;
    }

    /**
     * SneakyThrows lets the catch block rethrow checked exceptions without declaring them, so
     * callers receive IOException or the load-error Exception unchecked.
     */
    @SneakyThrows
    @Override
    public Bitmap getThumbnail(final int maxWidth, final int maxHeight, final int maxSize, final boolean fitHeight,
                               final PreferencesHelper mPreferencesHelper) {
        InputStream inputStream = null;
        try {
            inputStream = openStream();

            final BitmapFactory.Options decodeBoundariesOptions = new BitmapFactory.Options();
            decodeBoundariesOptions.inJustDecodeBounds = true;
            // The first pass reads only outWidth and outHeight. The stream is then closed because
            // decoding consumed it, and a fresh stream is opened for the pixel decode.
            BitmapFactory.decodeStream(inputStream, null, decodeBoundariesOptions);

            if (inputStream != null)
                inputStream.close();

            int origWidth = decodeBoundariesOptions.outWidth;
            int origHeight = decodeBoundariesOptions.outHeight;

            // Width is capped at maxWidth only when fitHeight is set. A maxHeight outside 100 to
            // 9999 means no height limit. For example, a 600x400 image with maxWidth 800 and
            // maxHeight 50 gives width 600 and height 400, which equals the original, so it is
            // decoded without scaling.
            int width = origWidth > maxWidth && fitHeight ? maxWidth : origWidth;
            int height = maxHeight;
            if (maxHeight > 9999 || maxHeight < 100)
                height = origHeight;

            final Bitmap bm;
            if (origHeight == height && origWidth == width) {
                inputStream = openStream();
                bm = BitmapFactory.decodeStream(inputStream);
            } else {
                final RectF destRect = BitmapUtils.computeFitRect(origWidth, origHeight, width, height);
                final float destWidth = destRect.width();
                final float destHeight = destRect.height();
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize is the larger shrink factor of the two axes. A 4000x3000 source
                // fitted to 1000x750 gives max(4.0, 4.0) = 4, so the decoder reads a reduced
                // bitmap before scaleBitmap sizes it exactly to the fit rectangle.
                opts.inSampleSize = (int) Math.max(origWidth / destWidth, origHeight / destHeight);
                inputStream = openStream();
                bm = BitmapUtils.scaleBitmap(BitmapFactory.decodeStream(inputStream, null, opts),
                        (int) destWidth, (int) destHeight, true);
            }
            // A null result from correctOrientation counts as a load failure. The stream state,
            // display name and MIME type are logged, then a localized error is thrown.
            final Bitmap result = BitmapUtils.correctOrientation(bm, true, maxSize);
            if (result == null) {
                if (inputStream == null) {
                    AppLog.logInfo("inputStream=null");
                }
                String displayName = FileUtils2.getUriDisplayName(context, attachment.uri);
                if (displayName != null) {
                    AppLog.logInfo("Filename=" + displayName);
                }
                String mimeType = FileUtils2.getMimeType(context, attachment.uri);
                if (mimeType != null) {
                    AppLog.logInfo("MimeType=" + mimeType);
                }
                throw new Exception(context.getString(StringRes.image_load_error));
            }
            return result;
        } catch (Exception e) {
            AppLog.logInfoForced("getPreview " + attachment.uri, false);
            throw e;
        } finally {
            // Closes the stream held in inputStream at exit. That is the bounds-pass stream if the
            // failure came before it was closed, and otherwise the pixel-decode stream.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    // support for HTML preview
    @Override
    public String getHtmlPreview(final int maxWidth, final int maxHeight, final int maxSize, final boolean fitHeight,
                                 final String attachmentUrl, final PreferencesHelper mPreferencesHelper) {
        final String style = "elps attachment";
        final String alt = attachment.fileName == null ? null : TextUtils.htmlEncode(attachment.fileName);
        if (!TextUtils.isEmpty(attachmentUrl)) {
            return "<img alt='" + alt + "' class=\"" + style + "\" src=\"" + attachmentUrl + "\" />";
        } else {
            // Without a URL, the thumbnail is base64-encoded into a data URI carrying the
            // attachment's content type. The bitmap is recycled once encoded because only the
            // string is kept. The inline max-height reuses maxHeight.
            final Bitmap bitmap = getThumbnail(maxWidth, maxHeight, maxSize, fitHeight, mPreferencesHelper);
            if (bitmap != null) {
                final String encoded = BitmapUtils.encodeBitmapToBase64(bitmap);
                final String encodedUri = "data:" + this.attachment.contentType + ";base64," + encoded;
                bitmap.recycle();
                return "<img alt='" + alt + "' style=\"max-height:" + maxHeight + "px\" class=\"" +
                        style + "\" src=\"" +
                        encodedUri + "\" />";
            }
        }
        return null;
    }

    @Override
    public void setAttachment(final Attachment attachment) {
        this.attachment = attachment;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public View createView(final boolean isAsync, final int maxWidth, final int maxHeight, final boolean fitHeight,
                           final PreferencesHelper mPreferencesHelper, final PreviewCallback callback) {
        final RecyclingImageView imageView = new RecyclingImageView(context);
        final int padding = (int) SmsShareUtils.dpToPx(3, context);
        imageView.setPadding(0, padding, 0, padding);
        imageView.setAdjustViewBounds(true);
        // Uses the same 100 to 9999 rule as getThumbnail: an unlimited height makes the image span
        // the parent's width. The flag is stored as the tag of the returned view.
        final boolean stretch = maxHeight > 9999 || maxHeight < 100;
        // Only an uncached image with isAsync set takes the background path; a cached image is
        // shown immediately even when async was requested.
        if (!isCached(maxWidth, maxHeight) && isAsync) {
            final RatioFrameLayout frameLayout = new RatioFrameLayout(context);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            final ProgressBar progress = new ProgressBar(context);
            frameLayout.addView(imageView, stretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.setTag(stretch);
            frameLayout.addView(progress, lp);

            // The ratio is read now, on the calling thread, by a bounds-only decode. It is applied
            // only when stretching, and 0 is passed otherwise.
            final Float aspect = getAspectRatio();
            if (aspect != 0) {
                frameLayout.setRatio(stretch ? aspect : 0);
            }

            new AsyncTask<Void, Void, Drawable>() {
                private Exception e;

                @Override
                protected Drawable doInBackground(Void... params) {
                    try {
                        // Exceptions, including those rethrown by getThumbnail, are kept in e so
                        // onPostExecute can hand them to the callback.
                        return loadDrawable(maxWidth, maxHeight, mPreferencesHelper);
                    } catch (Exception e) {
                        this.e = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final Drawable drawable) {
                    super.onPostExecute(drawable);
                    // The callback is told of failure only when the drawable is null. In every
                    // case the drawable is set, possibly to null, and the spinner is removed.
                    if (drawable == null && callback != null)
                        callback.onPreviewError(frameLayout, e);

                    imageView.setImageDrawable(drawable);
                    frameLayout.removeView(progress);
                }
            }.execute();
            return frameLayout;
        } else {
            // On the synchronous path, decoding exceptions reach the caller, and a missing
            // drawable returns null instead of an empty image view.
            final CachedDrawable cachedDrawable = loadDrawable(maxWidth, maxHeight, mPreferencesHelper);
            if (cachedDrawable == null)
                return null;
            imageView.setImageDrawable(cachedDrawable);
            imageView.setTag(stretch);
            return imageView;
        }
    }

    /**
     * Opens its own stream for a bounds-only decode. opts is created only after the stream opens,
     * so 0 comes back only when openStream fails.
     */
    protected float getAspectRatio() {
        InputStream input = null;
        BitmapFactory.Options opts = null;
        try {
            input = openStream();
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (Exception ignore) {
            }
        }
        if (opts != null)
            return (float) opts.outWidth / opts.outHeight;
        return 0;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams(int maxWidth, int maxHeight, boolean full,
                                                     PreferencesHelper preferences) {
        return null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean canPreview(Attachment attachment) {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public String getTextPreview() {
        return null;
    }
}
