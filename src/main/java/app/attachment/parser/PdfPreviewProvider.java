/*
 * Shows a PDF attachment as a card with its file name, size and a bitmap of its first page at the
 * requested width. Rendered pages are kept in the shared ImageCache under the key "uri,width".
 * createView renders on a background AsyncTask only when the page is not yet cached and async is
 * requested; otherwise it fetches or renders on the calling thread. getThumbnail uses the
 * synchronous path and captures the resulting view. setContext and setAttachment must be called
 * first.
 */
package app.attachment.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.cache.CachedDrawable;
import app.cache.ImageCache;
import app.ids.IdRes;
import app.ids.LayoutRes;

import com.weltenix.smsshare2.imagecache.RecyclingImageView;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

public class PdfPreviewProvider implements PreviewProvider {

    private Attachment attachment;
    private Context context;

    @Override
    @SuppressLint("StaticFieldLeak")
    public View createView(final boolean async, final int width, int height, boolean maximized, PreferencesHelper preferences, final PreviewCallback previewCallback) {
        final View view = View.inflate(context, LayoutRes.preview_pdf, null);
        TextView fileName = (TextView)view.findViewById(IdRes.file_name);
        TextView fileSize = (TextView)view.findViewById(IdRes.file_size);

        fileName.setText(attachment.fileName);

        // The size label is filled only when a positive byte count is reported; zero or negative
        // clears it.
        int available = FileUtils2.getUriStreamAvailable(context, attachment.uri);

        if(available > 0) {
            fileSize.setText(SmsShareUtils.formatFileSize(available, true));
        } else {
            fileSize.setText(null);
        }

        final ProgressBar progressBar = (ProgressBar)view.findViewById(IdRes.progress);

        final RecyclingImageView imageView = (RecyclingImageView) view.findViewById(IdRes.preview);
        // A cached page or a synchronous request is handled inline below; only an uncached async
        // request uses the background task.
        if(!isCached(width) && async) {
            new AsyncTask<Void,Void,Drawable>(){
                private Exception error;

                @Override
                protected Drawable doInBackground(Void... voids) {
                    try {
                        // Errors from renderPage, including checked ones rethrown without
                        // declaration, are stored here so onPostExecute can report them instead of
                        // the worker thread failing.
                        return getCachedPage(width);
                    } catch (Exception e) {
                        error = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Drawable bitmap) {
                    super.onPostExecute(bitmap);
                    // The callback fires only on failure, and the null drawable is still set and
                    // the spinner hidden.
                    if(bitmap == null && previewCallback != null) {
                        previewCallback.onPreviewError(view, error);
                    }

                    imageView.setImageDrawable(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setClipToOutline(true);
                    progressBar.setVisibility(View.GONE);
                }
            }.execute();
        } else {
            // In the synchronous path, render exceptions propagate to the caller; a null page
            // makes createView return null.
            CachedDrawable drawable = getCachedPage(width);
            if(drawable == null)
                return null;
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setClipToOutline(true);
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public DocumentFile resolveDocumentFile(DocumentFile root, PreferencesHelper preferences) {
        return null;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public String getHtmlPreview(int width, int height, int margin, boolean zoom, String mmsVersion, PreferencesHelper defaultPreferences) {
        return null;
    }

    @Override
    public String getTextPreview() {
        return null;
    }

    @Override
    public boolean canPreview(Attachment attachment) {
        return false;
    }

    @Override
    public void setContext(Context v) {
        context = v;
    }

    @Override
    public void setAttachment(Attachment v) {
        attachment = v;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams(int width, int height, boolean expanded, PreferencesHelper preferences) {
        return null;
    }

    @Override
    public Bitmap getThumbnail(int width, int height, int dimension, boolean mms, PreferencesHelper preferences) {
        View view = createView(/*async*/false, width, height, true, preferences, null);
        if(view == null) {
            return null;
        }
        return BitmapUtils.captureView(view, width, dimension);
    }

    public static boolean isPdfMime(String mime) {
        // Matches any MIME type ending in "/pdf", such as "application/pdf"; lower-casing makes
        // "APPLICATION/PDF" match too.
        return !TextUtils.isEmpty(mime) && mime.toLowerCase().endsWith("/pdf");
    }

    public static boolean isPdfExtension(String extension) {
        return !TextUtils.isEmpty(extension) ? extension.equalsIgnoreCase("pdf") : false;
    }

    private boolean isCached(int width) {
        return ImageCache.getInstance().get(attachment.uri + "," + width) != null;
    }

    private CachedDrawable getCachedPage(int width) {
        CachedDrawable path = ImageCache.getInstance().get(attachment.uri + "," + width);
        if (path != null) {
            return path;
        }
        // renderPage opens and draws page index 0 regardless of its page argument.
        Bitmap bitmap = renderPage(width, 0);
        if (bitmap == null) {
            return null;
        }
        CachedDrawable viewable = new CachedDrawable(context.getResources(), bitmap);
        // Stored only after a successful render, so failures are retried on the next call.
        ImageCache.getInstance().put(attachment.uri + "," + width, viewable);
        return viewable;
    }

    public Bitmap renderPage(int width, int page) {
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        PdfDocument pdfDocument = null;
        Bitmap bitmap = null;
        Exception e = null;
        try {
            pdfDocument = pdfiumCore.newDocument(context.getContentResolver().openFileDescriptor(attachment.uri, "r"));
            pdfiumCore.openPage(pdfDocument, 0);
            // The page bitmap is one pixel per PDF point, so an A4 page of 595x842 points gives a
            // 595x842 RGB_565 bitmap (no alpha) before scaling to width.
            int pdfWidth = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int pdfHeight = Math.round(pdfiumCore.getPageHeightPoint(pdfDocument, 0));
            Bitmap pageBitmap = Bitmap.createBitmap(pdfWidth, pdfHeight, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, pageBitmap, 0, 0, 0, pdfWidth, pdfHeight);

            bitmap = BitmapUtils.scaleToWidth(pageBitmap, width, true);
        } catch (Exception e2) {
            e2.printStackTrace();
            e = e2;
        } finally {
            // The document is closed on every path, and errors from closing are swallowed.
            if (pdfDocument != null) {
                try {
                    pdfiumCore.closeDocument(pdfDocument);
                } catch (Exception e2) {
                    // ignored
                }
            }
        }
        // The render error is rethrown only after cleanup, recycling any scaled bitmap first.
        if (e != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            throw sneakyThrow(e);
        }
        return bitmap;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
