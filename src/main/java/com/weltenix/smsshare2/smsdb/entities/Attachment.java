/*
 * Models a message attachment with a name, MIME type, URI, extra Bundle, creation date and lazy
 * random id. Preview requests go through a parser that AttachmentParserFactory picks for the
 * attachment, with a lazily made FilePreviewProvider as the fallback when that parser throws or
 * yields nothing. The context and parser live in the inherited fields mContext and
 * mAttachmentParser. An instance made with the no-arg constructor, as unmarshalling does, renders
 * nothing until init or setContext builds the parser. saveFile copies the URI's content into a
 * DocumentFile directory, and removeIfDuplicate can then swap that copy for an identical existing
 * file.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.HttpStreamUtils;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

import app.document.DocumentFiles;
import app.attachment.parser.AttachmentParserFactory;
import app.attachment.parser.FilePreviewProvider;
import app.attachment.parser.PreviewCallback;
import app.attachment.parser.PreviewProvider;

import org.jetbrains.annotations.Nullable;
import org.parceler.Parcel;

@Parcel(analyze = Attachment.class)
public class Attachment extends ParserHolder {
    public Date creationDate;
    public String id;
    /**
     * Defaults to an empty Bundle; clone calls data.clone() without a null check, and equals and
     * hashCode include it.
     */
    public Bundle data = new Bundle();
    public boolean exact = false;
    public Uri uri;
    public String fileName;
    public String contentType;

    /**
     * Sets no context or parser, so createView, getHTMLPreview, getPreview, getTextPreview and
     * getLayoutParams return null until init or setContext is called; Attachment$$Parcelable.read
     * builds instances this way.
     */
    public Attachment() {
    }

    public Attachment(Context context) {
        init(context, null, null, null);
        initParser();
    }

    public Attachment(Context context, String fileName, String mimeType, Uri uri) {
        init(context, fileName, mimeType, uri);
        initParser();
    }

    public Attachment(Context context, String fileName, String mimeType, Uri uri, boolean exact) {
        init(context, fileName, mimeType, uri);
        this.exact = exact;
        initParser();
    }

    /**
     * FileUtils2 is given mContext, so the context must be assigned before the name and MIME type
     * are derived from the file's URI.
     */
    public Attachment(Context context, File file) {
        mContext = context;
        uri = Uri.parse(file.toURI().toString());
        fileName = FileUtils2.getUriDisplayName(mContext, uri);
        contentType = FileUtils2.getMimeType(mContext, uri);
        initParser();
    }

    /**
     * Replaces every character other than ASCII letters, digits, dot and hyphen with an
     * underscore, e.g. "my photo (1).jpg" becomes "my_photo__1_.jpg"; null stays null.
     */
    private String fixFileName(String name) {
        return name == null ? null : name.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
    }

    // Fallback parser used when the primary parser fails or yields nothing
    private FilePreviewProvider getBackupParser() {
        // Created once per instance and bound to the context current at that moment; later
        // setContext calls rebuild only the primary parser.
        if(mBackupParser == null) {
            mBackupParser = new FilePreviewProvider();
            mBackupParser.setAttachment(this);
            mBackupParser.setContext(mContext);
        }

        return mBackupParser;
    }

    /**
     * Only assigns fields; every caller runs initParser afterwards, so the factory sees these
     * values.
     */
    private void init(Context context, String fileName, String mimeType, Uri uri) {
        mContext = context;
        this.fileName = fileName;
        contentType = mimeType;
        this.uri = uri;
    }

    private void initParser() {
        // The factory receives this instance, so fileName, contentType and uri must already be set
        // when this runs.
        mAttachmentParser = AttachmentParserFactory.createParser(mContext, this);
        AppLog.logInfo("par= " + mAttachmentParser.getClass().getName());
    }

    /**
     * Builds 30 characters, each with a code from 32 to 127 (nextInt(96) gives 0 to 95, plus 32),
     * so spaces, quotes and other punctuation can appear.
     */
    public static String random() {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for(int counter = 0; counter < 30; counter++) {
            int c = r.nextInt(96) + 32;
            sb.append((char)c);
        }
        return sb.toString();
    }

    /**
     * Returns null only when no parser is set or when the backup parser also yields null.
     */
    public View createView(boolean inputMode,
                           int width,
                           int height,
                           boolean thumbnails,
                           PreferencesHelper ph) {
        View result = null;

        if(mAttachmentParser == null) {
            return result;
        }

        try {
            result = mAttachmentParser.createView(inputMode,
                    width,
                    height,
                    thumbnails,
                    ph,
                    new PreviewCallback() {
                        // Handles errors reported after the view was returned: the backup's view
                        // is inserted at the failed view's index, so it takes the same place in
                        // the parent, and then the failed view is removed; a view with no parent
                        // is left alone.
                        @Override
                        public void onPreviewError(final View view, Exception e) {
                            getBackupParser().setError(e);
                            View alt = getBackupParser().createView(inputMode, width, height, thumbnails, ph, null);
                            if(view != null && view.getParent() != null) {
                                ViewGroup vg = (ViewGroup) view.getParent();
                                if(alt != null) {
                                    vg.addView(alt, vg.indexOfChild(view));
                                }
                                vg.removeView(view);
                            }
                        }
                    });
        } catch(Exception ex) {
            // A synchronous failure goes to the backup together with the exception.
            AppLog.logException(ex);
            getBackupParser().setError(ex);
            result = getBackupParser().createView(inputMode, width, height, thumbnails, ph, null);
        }


        // Reached both when the primary parser returns null and when the backup returned null
        // after an exception; the backup is then asked again with no error set.
        if(result == null) {
            getBackupParser().setError(null);
            result = getBackupParser().createView(inputMode, width, height, thumbnails, ph, null);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Attachment that = (Attachment) o;
        // Compares all seven data fields but not the context or parser, and hashCode hashes the
        // same fields, so equal objects hash alike.
        return exact == that.exact &&
                Objects.equals(fileName, that.fileName) &&
                Objects.equals(contentType, that.contentType) &&
                Objects.equals(uri, that.uri) &&
                Objects.equals(creationDate, that.creationDate) &&
                Objects.equals(id, that.id) &&
                Objects.equals(data, that.data);
    }

    /**
     * Tries three outputs in turn: the parser's HTML, then the thumbnail as an inline base64 img
     * tag, then a link showing the HTML-encoded file name; it returns null when none applies, e.g.
     * when there is no thumbnail and href is empty.
     */
    public String getHTMLPreview(int width, int height,
                                 int linkIndex,
                                 boolean simplified,
                                 String href,
                                 PreferencesHelper ph) {
        String result = null;

        if(mAttachmentParser == null) {
            return result;
        }


        try {
            result =  mAttachmentParser.getHtmlPreview(width, height, linkIndex, simplified, href, ph);
        } catch(Exception ex) {
            AppLog.logException(ex);
        }

        if(!TextUtils.isEmpty(result)) {
            return result;
        }

        // getPreview already falls back to the backup parser, so this bitmap can come from either
        // parser.
        Bitmap bm = getPreview(width, height, linkIndex, simplified, ph);

        if(bm != null) {
            String encoded = BitmapUtils.encodeToBase64(bm);
            String src = "data:png;base64," + encoded;
            // The bitmap is recycled right after encoding and must not be used past this point.
            bm.recycle();

            String alt = fileName == null ? null : TextUtils.htmlEncode(fileName);
            result = String.format("<img alt=\"%s\" class=\"elps attachment\" src=\"%s\" />", alt, src);
            if(!TextUtils.isEmpty(href) && !TextUtils.isEmpty(result)) {
                result  = "<a href='" + href +"'>" + result + "</a>";
            }


            if(!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        if(!TextUtils.isEmpty(href) && !TextUtils.isEmpty(fileName)) {
            return "<a href='" + href +"'>" + TextUtils.htmlEncode(fileName) + "</a>";
        }

        return null;
    }

    /**
     * Assigns a random id on the first call and keeps it; because id is part of equals and
     * hashCode, an instance's hash changes when this call fills a null id.
     */
    public String getId() {
        if(id == null) {
            id = random();
        }

        return id;
    }

    public LinearLayout.LayoutParams getLayoutParams(int width,
                                                         int height,
                                                         boolean thumbnails,
                                                         PreferencesHelper ph) {
        // Consults only the primary parser; there is no backup fallback here.
        if(mAttachmentParser != null) {
            return mAttachmentParser.getLayoutParams(width, height, thumbnails, ph);
        }

        return null;
    }

    public PreviewProvider getParser() {
        return mAttachmentParser;
    }

    public Bitmap getPreview(int width, int height, int linkIndex, boolean simplified, PreferencesHelper ph) {
        Bitmap result = null;

        if(mAttachmentParser == null) {
            return result;
        }

        // An exception returns the backup's thumbnail directly, while a null result asks the
        // backup with no error; in both cases the backup's error is set before it is asked.
        try {
            result = mAttachmentParser.getThumbnail(width, height, linkIndex, simplified, ph);
        } catch(Exception ex) {
            getBackupParser().setError(ex);
            AppLog.logException(ex);
            return getBackupParser().getThumbnail(width, height, linkIndex, simplified, ph);
        }

        if(result == null) {
            getBackupParser().setError(null);
            result = getBackupParser().getThumbnail(width, height, linkIndex, simplified, ph);
        }

        return result;
    }

    public String getTextPreview() {
        String result = null;

        if(mAttachmentParser == null) {
            return result;
        }

        // Not wrapped in try, so an exception from the parser reaches the caller; only a null or
        // empty text falls back to the backup.
        result  = mAttachmentParser.getTextPreview();

        if(TextUtils.isEmpty(result)) {
            result = getBackupParser().getTextPreview();
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, contentType, uri, creationDate, id, data, exact);
    }

    public void init(Context context) {
        mContext = context;
        initParser();
    }

    @Nullable
    public DocumentFile removeIfDuplicate(DocumentFile targetDir, DocumentFile thisFile) {
        DocumentFile result = thisFile;
        if(result != null && result.exists() && targetDir.isDirectory()) {
            DocumentFile[] files = targetDir.listFiles();
            for(DocumentFile thatFile : files) {
                // Skips the entry that has thisFile's own name, so a file is never matched against
                // itself.
                if(result.getName().equals(thatFile.getName())) continue;
                if(DocumentFiles.contentEquals(mContext, thatFile, result)) {
                    result.delete();
                    result = thatFile;
                    return result;
                }

            }
        }

        return result;
    }

    /**
     * Returns null when there is no URI, when the parser is expandable, when no stream opens, or
     * when the copy fails; otherwise it returns the parser's resolved file or a fresh copy in
     * targetDir.
     */
    public DocumentFile saveFile(DocumentFile targetDir, PreferencesHelper ph) {
        if(uri == null) {
            return null;
        }

        DocumentFile result = null;
        String name = null;

        if(mAttachmentParser != null) {
            if(mAttachmentParser.isExpandable()) {
                return null;
            } else {
                try {
                    // When the parser supplies a file, the stream copy below is skipped.
                    result = mAttachmentParser.resolveDocumentFile(targetDir, ph);
                } catch(Exception ex) {
                    AppLog.logException(ex);
                }
            }
        }

        if(result == null) {
            InputStream is = null;
            OutputStream out = null;
            boolean failed = false;

            try {
                String scheme;

                // A URI with no scheme is passed to java.net.URL; if that throws, the catch below
                // logs it and marks the save as failed.
                if(uri.getScheme() == null) {
                    is = new URL(uri.toString()).openStream();
                } else {
                    // The scheme is lowercased so that "HTTP" or "Content" match the cases; any
                    // other scheme, such as file, goes through java.net.URL.
                    scheme = uri.getScheme().toLowerCase();
                    switch(scheme) {
                        case ContentResolver.SCHEME_CONTENT:
                        case ContentResolver.SCHEME_ANDROID_RESOURCE:
                            is = mContext.getContentResolver().openInputStream(uri);
                            break;
                        case "http":
                        case "https":
                            is = HttpStreamUtils.openStream(uri);
                            break;
                        default:
                            is = new URL(uri.toString()).openStream();

                    }
                }

                if(is != null) {
                    // The sanitized name is made unique within targetDir by
                    // DocumentFiles.getUniqueName and kept for the lookup after the copy.
                    name = DocumentFiles.getUniqueName(targetDir, fixFileName(fileName));
                    out = DocumentFiles.openOutputStreamForName(mContext, targetDir, name);
                    byte[] buffer = new byte[4096];
                    int read;
                    while((read = is.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } else {
                    return null;
                }
            } catch(Exception ex) {
                // Any error while opening or copying marks the save as failed, so a partly written
                // file is deleted below.
                AppLog.logException(new Exception(uri == null ? "uri=null" : "uri=" + uri.toString(), ex));
                failed = true;
            }

            if(out != null) {
                try {
                    // Closing the output can still fail to write buffered bytes, so that error
                    // also counts as a failure; an error closing the input is ignored because all
                    // data has already been read.
                    out.close();
                } catch(Exception ex) {
                    AppLog.logException(ex);
                    failed = true;
                }
            }

            if(is != null) {
                try {
                    is.close();
                } catch(Exception ex) {
                }
            }

            // name is set only after the input stream opened, so a failure before that point
            // leaves nothing to look up or delete.
            if(!TextUtils.isEmpty(name)) {
                result = targetDir.findFile(name);
                if(failed && result != null) {
                    result.delete();
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the primary parser for the new context; a backup parser that already exists keeps
     * its old context.
     */
    public void setContext(Context context) {
        mContext = context;
        initParser();
    }

    /**
     * Updates the uri, name and type from the file but keeps the current parser; unlike the File
     * constructor, initParser isn't called here.
     */
    public void setFile(File file) {
        uri = Uri.parse(file.toURI().toString());
        fileName = FileUtils2.getUriDisplayName(mContext, uri);
        contentType = FileUtils2.getMimeType(mContext, uri);
    }

    @Override
    public Attachment clone() {
        // Copies into a new Date and a shallow Bundle copy while sharing the Uri; id stays null,
        // so the copy draws its own id on its first getId, and init builds a parser with the same
        // context.
        Attachment result = new Attachment();
        if(this.creationDate != null) {
            result.creationDate = new Date(this.creationDate.getTime());
        }
        result.exact = this.exact;
        result.fileName = this.fileName;
        result.contentType = this.contentType;
        result.uri = this.uri;
        result.data = (Bundle) this.data.clone();
        result.init(mContext);
        return result;
    }
}
