/*
 * Previews vCard attachments. The uri's text is read and parsed, trying plain vCard text, then
 * JSON, HTML and XML, and the resulting card list is kept in a field for reuse. buildLayout stacks
 * one VCardView per card in a vertical layout; both createView and the bitmap thumbnail use it.
 * getTextPreview lists each card's name, phones, addresses and emails as symbol-prefixed CRLF
 * lines. createView can run buildLayout in a background task behind a spinner. setContext and
 * setAttachment must come first.
 */
package app.attachment.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.Contact;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.VCardView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Telephone;

import java.io.InputStream;
import java.util.List;

/**
 * VCard preview provider
 */
public class VCardPreviewProvider implements PreviewProvider {
    protected Context context;
    protected Attachment attachment;
    private List<VCard> cards;

    /**
     * Is file vcard type
     *
     * @param mimeType mime type
     * @return result
     */
    public static boolean isVCardType(final String mimeType) {
        // text/directory must match exactly, while the other four names match as substrings, so
        // text/x-vcard returns true. The comparison is case-sensitive.
        return mimeType.equals("text/directory") || mimeType.contains("vcard") || mimeType.contains("hcard") ||
                mimeType.contains("xcard") || mimeType.contains("jcard");
    }

    /**
     * Is file vcard extension
     *
     * @param fileExtension file extension
     * @return result
     */
    public static boolean isVCardFile(String fileExtension) {
        if (TextUtils.isEmpty(fileExtension))
            return false;

        // The extension is lowercased before matching, so VCF and vcf both return true.
        switch (fileExtension.toLowerCase()) {
            case "vcf":
            case "vcard":
                return true;
        }
        return false;
    }

    private static List<VCard> parseVCards(final Context context, final Uri stamp) {
        List<VCard> cards = null;
        String data = null;
        // A read failure is printed and leaves data null, so an unreadable or empty stream returns
        // null before any parser runs.
        try {
            final InputStream inputStream = context.getContentResolver().openInputStream(stamp);
            data = SmsShareUtils.readStreamToString(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(data))
            return null;

        try {
            cards = Ezvcard.parse(data).all();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each later format is tried only when the previous one produced null or an empty list. If
        // all four fail, the last result, null or empty, is returned.
        if (cards == null || cards.isEmpty()) {
            try {
                cards = Ezvcard.parseJson(data).all();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cards == null || cards.isEmpty()) {
            try {
                cards = Ezvcard.parseHtml(data).all();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cards == null || cards.isEmpty()) {
            try {
                cards = Ezvcard.parseXml(data).all();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cards;
    }

    @Override
    public DocumentFile resolveDocumentFile(final DocumentFile documentFile,
                                            final PreferencesHelper mPreferencesHelper) {
        return null;
    }

    @Override
    public Bitmap getThumbnail(final int maxWidth, final int maxHeight, final int maxSize, final boolean fitHeight,
                               final PreferencesHelper mPreferencesHelper) {
        // Builds the card layout synchronously on the calling thread and rasterises it, bounded by
        // maxWidth and maxSize.
        final View v = buildLayout();
        if (v == null)
            return null;
        return BitmapUtils.viewToBitmap(v, maxWidth, maxSize);
    }

    @Override
    public String getHtmlPreview(final int maxWidth, final int maxHeight, final int maxSize, final boolean fitHeight,
                                 final String attachmentUrl, final PreferencesHelper mPreferencesHelper) {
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
    @SuppressLint("StaticFieldLeak")
    public View createView(final boolean isAsync, final int maxWidth, final int maxHeight, final boolean fitHeight,
                           final PreferencesHelper mPreferencesHelper, final PreviewCallback callback) {
        // Without isAsync the layout is returned directly; it is null when no cards were parsed.
        if (!isAsync)
            return buildLayout();

        final FrameLayout frame = new FrameLayout(context);
        final ProgressBar progress = new ProgressBar(context);
        frame.addView(progress);
        // buildLayout, including the first parse, runs in doInBackground, and any exception is
        // kept in e for the callback.
        new AsyncTask<Void, Void, View>() {
            private Exception e;

            @Override
            protected View doInBackground(Void... params) {
                try {
                    return buildLayout();
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final View contentView) {
                // A null view, from an exception or from having no cards, is reported to the
                // callback, with e still null in the no-cards case. Otherwise the card layout is
                // added to the frame. The spinner is removed in both cases.
                if (contentView == null) {
                    if (callback != null)
                        callback.onPreviewError(frame, e);
                } else
                    frame.addView(contentView);
                super.onPostExecute(contentView);
                frame.removeView(progress);
            }
        }.execute();
        return frame;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public String getTextPreview() {
        // Parses on first use. A null list gives null, and an empty list builds an empty string,
        // which also returns null.
        loadCards();
        if (cards == null)
            return null;

        final StringBuilder builder = new StringBuilder();
        for (final VCard card : cards) {
            SimpleProperty formattedName = card.getFormattedName();
            String contactName = null;
            if (formattedName != null)
                contactName = (String) formattedName.getValue();
            // A card without a formatted name still gets a name line.
            builder.append("\uD83D\uDC64 ").append(contactName).append("\r\n");
            for (final Telephone telephone : card.getTelephoneNumbers())
                builder.append("\u260E ").append(new Contact.ContactLine(telephone)).append("\r\n");
            for (final Address address : card.getAddresses())
                builder.append("\uD83C\uDFE0 ").append(new Contact.ContactLine(address)).append("\r\n");
            for (final Email email : card.getEmails())
                builder.append("\u2709 ").append(new Contact.ContactLine(email)).append("\r\n");
        }
        final String res = builder.toString();
        return !TextUtils.isEmpty(res) ? res : null;
    }

    public View buildLayout() {
        loadCards();
        // A null or empty list yields null, which createView either returns or reports as an
        // error.
        if (cards == null || cards.isEmpty())
            return null;

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for (final VCard card : cards) {
            final VCardView view = new VCardView(context);
            // Each VCardView loads synchronously because this method already runs inside
            // doInBackground when createView is asynchronous.
            view.setAsyncLoad(false);
            view.setVCard(card);
            linearLayout.addView(view);
        }
        return linearLayout;
    }

    protected void loadCards() {
        // Parses only while cards is null. A parsed or empty list is kept for later calls, while a
        // null result makes the next call read the uri again. attachment.uri is read here, so
        // setAttachment must come first.
        if (cards == null)
            cards = parseVCards(context, attachment.uri);
    }
}
