package app.attachment.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.PreferencesHelper;

/**
 * Creates previews of attachments.
 */
public interface PreviewProvider {
    /**
     * Resolve document file
     *
     * @param documentFile       file
     * @param mPreferencesHelper helper
     * @return {@link DocumentFile} or null
     */
    DocumentFile resolveDocumentFile(final DocumentFile documentFile, final PreferencesHelper mPreferencesHelper);

    /**
     * Set attachment for provider
     *
     * @param attachment attachment
     */
    void setAttachment(Attachment attachment);

    /**
     * Is preview supported
     *
     * @param attachment attachment info
     * @return result
     */
    boolean canPreview(Attachment attachment);

    /**
     * Create preview layout for this attachment
     *
     * @param isAsync        create the content on a background thread
     * @param maxWidth       max wanted width
     * @param maxHeight      max wanted height
     * @param fitHeight      fit height
     * @param preferences    preferences
     * @param previewCreator preview listener
     * @return view to be added
     */
    View createView(final boolean isAsync, final int maxWidth, final int maxHeight, final boolean fitHeight,
                    final PreferencesHelper preferences, final PreviewCallback previewCreator);

    /**
     * Build Bitmap thumbnail for attachment
     *
     * @param maxWidth       max width
     * @param maxHeight      max height
     * @param maxPreviewSize attachment max preview size
     * @param fitHeight      fit height
     * @param preferences    user preferences
     * @return bitmap or null
     */
    Bitmap getThumbnail(final int maxWidth, final int maxHeight, final int maxPreviewSize, final boolean fitHeight,
                        final PreferencesHelper preferences);

    /**
     * Returns HTML for preview.
     *
     * @param attachmentUrl attachment path
     * @param preferences   user preferences
     * @return html for this attachment or null
     */
    String getHtmlPreview(int maxWidth, int fitWidth, int fitHeight, boolean keepAspect, String attachmentUrl,
                          PreferencesHelper preferences);

    /**
     * Get text representation
     *
     * @return text or null
     */
    String getTextPreview();

    /**
     * Get layout params
     *
     * @param maxWidth    container max width
     * @param maxHeight   container max height
     * @param fullWidth   full width
     * @param preferences current preferences
     * @return layout params
     */
    LinearLayout.LayoutParams getLayoutParams(int maxWidth, int maxHeight, boolean fullWidth, PreferencesHelper preferences);

    /**
     * Set context to provider
     *
     * @param context context to set
     */
    void setContext(Context context);

    /**
     * Is provider able to expand its content
     *
     * @return result
     */
    boolean isExpandable();
}
