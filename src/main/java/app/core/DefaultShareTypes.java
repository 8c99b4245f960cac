/*
 * Supplies the share-type adapter with a fixed list of seven share formats: PDF, HTML, Word,
 * photos, CSV, plain text and restorable. Each ShareType pairs a ShareTypeName with string
 * resources for its title, its category and its description, a preview drawable, a boolean flag
 * and a RestorableType.
 */
package app.core;

import android.content.Context;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.sharer.ShareTypeName;

public class DefaultShareTypes extends ShareTypesAdapter {

    public DefaultShareTypes(Context context) {
        super(context);
    }

    /**
     * Overrides the superclass hook that supplies the share types, returning them in the order
     * listed here.
     */
    @Override
    protected ShareType[] createShareTypes() {
        // A new array is built on each call. The first four entries are grouped under
        // text_and_media with PREVIEWS, and the last three are grouped under text_only with
        // TEXT_ONLY. The boolean flag is true for all but TEXT and RESTORABLE.
        return new ShareType[]{
                new ShareType(ShareTypeName.PDF, R.string.share_type_pdf,
                        R.string.text_and_media, R.string.share_type_pdf_desc,
                        R.drawable.preview_pdf, true, ShareType.RestorableType.PREVIEWS),
                new ShareType(ShareTypeName.HTML, R.string.share_type_html,
                        R.string.text_and_media, R.string.share_type_html_desc,
                        R.drawable.preview_html, true, ShareType.RestorableType.PREVIEWS),
                new ShareType(ShareTypeName.WORD, R.string.share_type_word,
                        R.string.text_and_media, R.string.share_type_word_desc,
                        R.drawable.preview_word, true, ShareType.RestorableType.PREVIEWS),
                new ShareType(ShareTypeName.PHOTOS, R.string.share_type_image,
                        R.string.text_and_media, R.string.share_type_image_desc,
                        R.drawable.preview_images, true, ShareType.RestorableType.PREVIEWS),
                new ShareType(ShareTypeName.CSV, R.string.share_type_csv,
                        R.string.text_only, R.string.share_type_csv_desc,
                        R.drawable.preview_csv, true, ShareType.RestorableType.TEXT_ONLY),
                new ShareType(ShareTypeName.TEXT, R.string.share_type_text,
                        R.string.text_only, R.string.share_type_text_desc,
                        R.drawable.preview_text, false, ShareType.RestorableType.TEXT_ONLY),
                new ShareType(ShareTypeName.RESTORABLE, R.string.share_type_restorable,
                        R.string.text_only, R.string.share_type_restorable_desc,
                        R.drawable.preview_restorable, false, ShareType.RestorableType.TEXT_ONLY),
        };
    }
}
