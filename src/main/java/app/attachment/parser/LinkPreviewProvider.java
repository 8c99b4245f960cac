/*
 * Builds the preview for a link attachment. It asks CacheCleaner.captureScreenshot for a page
 * preview, then fills a progress layout with the page image, title, description and favicon it
 * returns. createView, showPreview and getThumbnail all go through loadPreview. In synchronous
 * mode loadPreview blocks on a latch until the listener reports success or error; in async mode it
 * returns the progress view at once and the listener updates that view later. getThumbnail renders
 * the finished view to a bitmap, and resolveDocumentFile writes that bitmap as a PNG into a
 * document tree when link previews are exported. setAttachment and setContext must be called
 * before any of these.
 */
package app.attachment.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;

import app.ids.IdRes;
import app.ids.LayoutRes;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.CacheCleaner;
import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ProgressCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class LinkPreviewProvider implements PreviewProvider {

    /**
     * Set through setAttachment and setContext; loadPreview, fillPreview and resolveDocumentFile
     * dereference both without null checks.
     */
    protected Attachment attachment;
    protected Context context;

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public DocumentFile resolveDocumentFile(DocumentFile root, PreferencesHelper preferences) {
        if (preferences.exportLinkPreviews) {
            Bitmap ssBitmap = getThumbnail(700, 700, -1, true, preferences);
            String fileName = app.document.DocumentFiles.getUniqueName(root, attachment.uri.getAuthority().toString().replace(".", "_") + ".png");
            try (OutputStream outputStream = app.document.DocumentFiles.openOutputStreamForName(context, root, fileName)) {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                ssBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (IOException e) {
                // A write failure is only logged, and the lookup below still runs, so what it
                // returns depends on what reached the file.
                AppLog.logException(e);
            }
            // The bitmap is recycled once written and must not be used afterwards.
            ssBitmap.recycle();
            return app.document.DocumentFiles.findFileByPath(root, fileName);
        }

        return null;
    }

    @Override
    public boolean isExpandable() {
        // Reads the global preferences singleton rather than a passed-in instance, so a preview is
        // expandable exactly when link previews are not exported.
        return !PreferencesHelper.getInstance().exportLinkPreviews;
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
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams(int width, int height, boolean expanded, PreferencesHelper preferences) {
        return null;
    }

    @Override
    public Bitmap getThumbnail(int width, int height, int maxHeight, boolean mms, PreferencesHelper preferences) {
        // Built synchronously and expanded so the view is final before it is drawn to a bitmap.
        View view = createView(/*async*/false, width, height, /*expanded*/true, preferences, null);
        if(view == null) {
            return null;
        }
        // A GONE view means previews are disabled, the fetch failed or there was no usable title;
        // a 1x1 transparent bitmap is returned instead of drawing an empty view.
        if (view.getVisibility() == View.GONE) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return BitmapUtils.viewToBitmap(view, width, maxHeight, false);
    }

    @Override
    public View createView(boolean async, int width, int height, boolean expanded, PreferencesHelper preferences, PreviewCallback previewCallback) {
        return loadPreview(async, width, height, expanded, preferences, previewCallback, null, null);
    }

    /**
     * Same synchronous load as getThumbnail, but with cancellation and progress reporting; the
     * built view is not returned.
     */
    public void showPreview(int width, int height, PreferencesHelper preferences, CancelSignal cancelable, ProgressCallback progressUpdate) {
        loadPreview(/*async*/false, width, height, /*expanded*/true, preferences, null, cancelable, progressUpdate);
    }

    private View loadPreview(boolean async, int width, int height, boolean expanded, PreferencesHelper preferences, PreviewCallback previewCallback, CancelSignal cancelable, ProgressCallback progressUpdate) {
        try {
            // With link previews off, no fetch happens and a hidden placeholder view is returned.
            if (!preferences.showLinkPreviews) {
                View view = new View(context);
                view.setVisibility(View.GONE);
                return view;
            }

            // A one-element array because the anonymous listener must replace the view, and
            // captured locals must be effectively final.
            final View[] view = {View.inflate(context, LayoutRes.preview_progress, null)};
            // Count of one: exactly one of onPreviewLoaded or onError counts it down, which
            // releases the synchronous wait.
            final CountDownLatch captured = new CountDownLatch(1);
            CacheCleaner.captureScreenshot(context, attachment.uri.toString(), preferences.websiteScreenshots, width, height, cancelable, new CacheCleaner.LinkPreviewListener() {
                @Override
                public void onPreviewLoaded(final CacheCleaner.LinkPreview preview) {
                    // fillPreview may return a different view than the progress layout it was
                    // given.
                    view[0] = fillPreview(view[0], preview);
                    captured.countDown();
                }

                @Override
                public void onError(Exception e) {
                    AppLog.logException(e);
                    view[0].setVisibility(View.GONE);
                    captured.countDown();
                }
            }, progressUpdate);
            // In async mode the returned view is still the progress layout unless the listener has
            // already fired.
            if(!async) {
                captured.await();
            }
            return view[0];
        } catch (InterruptedException e) {
            // Interruption during the wait is rethrown unchecked rather than declared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Puts newView at the same child index in oldView's parent so layout order is kept; if oldView
     * is unattached, newView is simply returned.
     */
    private View replaceView(View oldView, View newView) {
        final ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent != null) {
            final int index = parent.indexOfChild(oldView);
            parent.removeView(oldView);
            parent.addView(newView, index);
        }
        return newView;
    }

    private View fillPreview(View v, CacheCleaner.LinkPreview preview) {
        // Only an HTTP 200 preview is shown; a null preview or any other status hides the view.
        if (preview != null && preview.statusCode == 200) {
            final Bitmap screenshot;
            // Mode 0 uses only the page image, mode 2 prefers the screenshot and falls back to the
            // image, and every other value prefers the image and falls back to the screenshot.
            switch (PreferencesHelper.getInstance().websiteScreenshots) {
                case 0:
                    screenshot = preview.getImage();
                    break;
                case 2:
                    screenshot = preview.screenshot != null ? preview.screenshot : preview.getImage();
                    break;
                default:
                    screenshot = preview.getImage() != null ? preview.getImage() : preview.screenshot;
                    break;
            }

            ImageView imageView = v.findViewById(IdRes.preview);
            imageView.setClipToOutline(true);
            // With no image at all, the layout is swapped for the webpage_preview layout in place.
            if (screenshot == null) {
                v = replaceView(v, View.inflate(context, LayoutRes.webpage_preview, null));
            } else {
                imageView.setImageBitmap(screenshot);
            }

            String page_title = preview.getTitle();
            // The site name stands in for a missing title; if both are empty the whole preview is
            // hidden.
            if (page_title == null) {
                page_title = preview.getSiteName();
            }

            if (TextUtils.isEmpty(page_title)) {
                v.setVisibility(View.GONE);
            } else {
                TextView hostnameView = v.findViewById(IdRes.wpreview_hostname);
                TextView titleView = v.findViewById(IdRes.wpreview_title);
                ImageView favicon = v.findViewById(IdRes.wpreview_favicon);
                View detailsLayout = v.findViewById(IdRes.wpreview_details_layout);
                View progessView = v.findViewById(IdRes.wpreview_progress);

                // The hostname view receives the page title and the title view receives the
                // description.
                hostnameView.setText(page_title);
                titleView.setText(preview.getDescription());

                titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
                // When there is no description, the hostname view is re-anchored between
                // website_screenshot and hr so it fills the space the hidden title left.
                if (TextUtils.isEmpty(titleView.getText())) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) hostnameView.getLayoutParams();
                    params.bottomToTop = IdRes.hr;
                    params.topToBottom = IdRes.website_screenshot;
                    hostnameView.setLayoutParams(params);
                }

                detailsLayout.setVisibility(View.VISIBLE);
                favicon.setImageBitmap(preview.favicon);
                // The favicon container is hidden when the preview has no favicon.
                v.findViewById(IdRes.wpreview_favicon_layout).setVisibility(preview.favicon == null ? View.GONE : View.VISIBLE);
                progessView.setVisibility(View.GONE);
            }
        } else {
            v.setVisibility(View.GONE);
        }
        return v;
    }

    public static boolean isLinkType(String type) {
        // Exact, case-sensitive match; null gives false.
        return type != null && type.equals("link");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
