/*
 * Picks and sets up a PreviewProvider for an attachment. It first normalizes the content type and
 * file extension. When asked, it then offers the attachment to each externally supplied parser
 * class in turn and takes the first whose canPreview accepts it. Otherwise it runs the built-in
 * type checks, and if none match it logs a warning and falls back to a FilePreviewProvider. The
 * chosen parser receives the context and attachment only at the end, so an external parser's
 * canPreview runs before its setContext and setAttachment.
 */
package app.attachment.parser;

import android.content.Context;

import app.FeaturesLoader;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AttachmentParserFactory {

    /**
     * Builds one instance per class through its public no-argument constructor. A class that lacks
     * one, fails to construct or does not implement PreviewProvider is printed and skipped, so the
     * list keeps the array's order but can be shorter than the array.
     */
    private static List<PreviewProvider> instantiateParsers(Class[] clazz) {
        List<PreviewProvider> result = new ArrayList<>();
        for (Class aClass : clazz) {
            try {
                result.add((PreviewProvider) aClass.getConstructor().newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static PreviewProvider createParser(Context context, Attachment attachment) {
        return createParserWithOptions(context, attachment, true);
    }

    public static PreviewProvider createParserWithOptions(Context context, Attachment attachment, boolean includeExternals) {

        if (context == null || attachment == null) return null;

        PreviewProvider parser = null;

        // A null content type becomes an empty string, so the built-in mime checks below never
        // receive null; the extension, by contrast, may stay null.
        String mime = attachment.contentType != null ? attachment.contentType : "";
        mime = mime.toLowerCase().trim();

        // Each call that passes the null check records the normalized type, whichever parser is
        // chosen.
        AnalyticsTracker.trackContentType(mime);

        String extension = FileUtils2.getExtensionFromName(attachment.fileName);
        extension = extension != null ? extension.toLowerCase().trim() : null;

        if(includeExternals){
            Class[] external = FeaturesLoader.getFeatures().getExternalParsers();
            if(external != null){
                // Every external class is instantiated on each call, even those listed after the
                // one that matches.
                List<PreviewProvider> parsers = instantiateParsers(external);
                for (PreviewProvider p : parsers) {
                    if(p.canPreview(attachment)){
                        parser = p;
                        break;
                    }
                }
            }
        }

        if(parser == null){

            // These are not else-if. Each match overwrites the previous one, so the last matching
            // check wins.
            if(LinkPreviewProvider.isLinkType(mime)){
                parser = new LinkPreviewProvider();
            }
            if(VideoPreviewProvider.isVideoMime(mime) || VideoPreviewProvider.isVideoExtension(extension)){
                parser = new VideoPreviewProvider();
            }
            if(ImagePreviewProvider.isImageMime(mime) || ImagePreviewProvider.isImageExtension(extension)){
                parser = new ImagePreviewProvider();
            }
            if(VCardPreviewProvider.isVCardType(mime) || VCardPreviewProvider.isVCardFile(extension)){
                parser = new VCardPreviewProvider();
            }
            if (AudioParser.isAudioType(mime) || AudioParser.isAudioExtension(extension)){
                parser = new AudioParser();
            }
            if (CalendarParser.isCalendarType(mime) || CalendarParser.isCalendarExtension(extension)){
                parser = new CalendarParser();
            }
            if (PdfPreviewProvider.isPdfMime(mime) || PdfPreviewProvider.isPdfExtension(extension)) {
                parser = new PdfPreviewProvider();
            }
            if (TextPreviewProvider.isPlainTextMime(mime) || TextPreviewProvider.isTxtExtension(extension)){
                parser = new TextPreviewProvider();
            }
            if (VnotePreviewProvider.isVnoteMime(mime) || VnotePreviewProvider.isVntExtension(extension)){
                parser = new VnotePreviewProvider();
            }
        }

        if(parser == null){
            AppLog.logWarning("uncovered content type: " + mime + " ext="+ extension);
            parser = new FilePreviewProvider();
        }

        // This runs on every path, including for an external parser, which until now has only seen
        // the attachment through canPreview.
        parser.setContext(context);
        parser.setAttachment(attachment);

        return parser;
    }
}
