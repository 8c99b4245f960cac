/*
 * Checks which preview class AttachmentParserFactory returns for a range of attachments, each
 * built from nothing but a content type and a file name. The test asserts on getClass(), so a
 * subclass of the expected provider would fail it.
 */
package app.attachment.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.weltenix.smsshare2.smsdb.entities.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each kind of attachment gets its own preview, by content type or, without one, by file name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewChoiceTest {

    /**
     * Builds a bare Attachment with only contentType and fileName set, asks the factory under the
     * Robolectric application context with the options flag false, and returns the class of the
     * object it made.
     */
    private static Class<?> choose(String mime, String fileName) {
        Attachment a = new Attachment();
        a.contentType = mime;
        a.fileName = fileName;
        return AttachmentParserFactory.createParserWithOptions(RuntimeEnvironment.getApplication(), a, false).getClass();
    }

    @Test
    public void eachTypeHasItsProvider() {
        assertEquals(ImagePreviewProvider.class, choose("image/jpeg", "photo.jpg"));
        assertEquals(VideoPreviewProvider.class, choose("video/mp4", "clip.mp4"));
        // With a null content type the choice falls back on the file extension: .webm gives the
        // video provider and, further down, .vnt gives the vnote provider.
        assertEquals(VideoPreviewProvider.class, choose(null, "clip.webm"));
        assertEquals(AudioParser.class, choose("audio/amr", "voice.amr"));
        assertEquals(VCardPreviewProvider.class, choose("text/x-vcard", "card.vcf"));
        assertEquals(CalendarParser.class, choose("text/calendar", "event.ics"));
        assertEquals(PdfPreviewProvider.class, choose("application/pdf", "doc.pdf"));
        assertEquals(TextPreviewProvider.class, choose("text/plain", "notes.txt"));
        assertEquals(VnotePreviewProvider.class, choose("text/x-vnote", "memo.vnt"));
        assertEquals(VnotePreviewProvider.class, choose(null, "memo.vnt"));
        // The content type "link" with no file name picks the link provider, and a zip gets the
        // generic file provider.
        assertEquals(LinkPreviewProvider.class, choose("link", null));
        assertEquals(FilePreviewProvider.class, choose("application/zip", "files.zip"));
    }
}
