/*
 * Builds a generic preview for any attachment: an inflated layout showing the file name, a type
 * icon chosen from name and content type, and either the stream size or a not-found message. The
 * bitmap thumbnail is that same layout drawn off-screen. The text preview is a single
 * symbol-prefixed line with name and size. setContext and setAttachment must both be called before
 * createView, getThumbnail or getTextPreview, because each reads those fields directly. The
 * remaining interface methods return null or false.
 */
package app.attachment.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.ids.IdRes;
import app.ids.LayoutRes;
import res.StringRes;

import com.aditya.filebrowser.fileoperations.FileResolution;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Generic file information provider
 */
public class FilePreviewProvider implements PreviewProvider {
    protected Context context;
    protected Attachment attachment;
    private Exception e;

    @Override
    public DocumentFile resolveDocumentFile(final DocumentFile documentFile,
                                            final PreferencesHelper mPreferencesHelper) {
        return null;
    }

    @Override
    public Bitmap getThumbnail(final int maxWidth, final int maxHeight, final int maxSize, final boolean fitHeight,
                               final PreferencesHelper mPreferencesHelper) {
        // Reuses the synchronous layout path, with isAsync false and no callback, and rasterises
        // it; maxWidth and maxSize bound the bitmap.
        final View v = createView(false, maxWidth, maxHeight, true, mPreferencesHelper, null);
        if (v == null)
            return null;
        return BitmapUtils.viewToBitmap(v, maxWidth, maxSize);
    }

    @Override
    public String getHtmlPreview(final int maxWidth, final int maxHeight, final int maxSize, final boolean fitHeight,
                                 final String url, final PreferencesHelper mPreferencesHelper) {
        return null;
    }

    @Override
    public boolean canPreview(final Attachment attachment) {
        return false;
    }

    @Override
    public void setAttachment(final Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams(final int maxWidth, final int maxHeight, final boolean full,
                                                     final PreferencesHelper mPreferencesHelper) {
        return null;
    }

    @Override
    public View createView(final boolean isAsync, final int maxWidth, final int maxHeight, final boolean fitHeight,
                           final PreferencesHelper mPreferencesHelper, final PreviewCallback callback) {
        final View contentView = View.inflate(context, LayoutRes.attachment_file, null);
        final TextView fileNameTextView = (TextView) contentView.findViewById(IdRes.file_name);
        final TextView fileSizeTextView = (TextView) contentView.findViewById(IdRes.file_size);
        final TextView generalErrorView = (TextView) contentView.findViewById(IdRes.general_error);
        final ImageView attachmentThumbnailImageView = (ImageView) contentView.findViewById(IdRes.attachment_thumbnail);
        fileNameTextView.setText(attachment.fileName);

        attachmentThumbnailImageView.setImageResource(
                FileResolution.getFileIcon(attachment.fileName, attachment.contentType));

        // The size row has three outcomes: no uri hides it, a uri that no longer resolves shows
        // the not-found message in its place, and a readable uri shows its formatted size.
        if (attachment.uri == null) {
            fileSizeTextView.setVisibility(View.GONE);
        } else if (!FileUtils2.uriExists(context, attachment.uri)) {
            generalErrorView.setText(StringRes.file_not_found);
            generalErrorView.setVisibility(View.VISIBLE);
            fileSizeTextView.setVisibility(View.GONE);
        } else {
            try {
                final int streamSize = FileUtils2.getUriStreamSize(context, attachment.uri);
                // A size of zero or less hides the row instead of printing a zero size.
                if (streamSize > 0)
                    fileSizeTextView.setText(SmsShareUtils.formatFileSize(streamSize, true));
                else
                    fileSizeTextView.setVisibility(View.GONE);
            } catch (FileNotFoundException e1) {
                generalErrorView.setText(StringRes.file_not_found);
                generalErrorView.setVisibility(View.VISIBLE);
                fileSizeTextView.setVisibility(View.GONE);
            } catch (IOException e1) {
                fileSizeTextView.setVisibility(View.GONE);
            } catch (Exception e2) {
                fileSizeTextView.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public void setError(final Exception e) {
        this.e = e;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public String getTextPreview() {
        // A text line needs an attachment with a non-empty file name and a uri; otherwise null is
        // returned and no line is produced.
        final boolean hasTextInfo = attachment != null & !TextUtils.isEmpty(attachment.fileName) && attachment.uri != null;
        if (!hasTextInfo)
            return null;

        String sizeString = "";
        // Uses the stream's available byte count rather than the stream size read in createView. A
        // result of zero or less leaves the size suffix empty, so the line is just the symbol, the
        // name and CRLF.
        final int streamSize = FileUtils2.getUriStreamAvailable(context, attachment.uri);
        if (streamSize > 0)
            sizeString = " " + SmsShareUtils.formatFileSize(streamSize, true);

        // The line ends with CRLF, matching the line endings of the vCard text preview.
        return "\uD83D\uDCC4 " + attachment.fileName + sizeString + "\r\n";
    }
}
