package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.documentfile.provider.DocumentFile;

import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each of the HTML, image PDF, searchable PDF and photo formats, as Exporter.createSharer picks it,
 * writes a file that opens and holds the conversation; a PDF password locks the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfHtmlPhotoExportTest {

    private static final String[] TEXTS = {"Lunch at noon?", "Sure, see you there", "Running late"};

    private Application app;
    private PreferencesHelper prefs;
    private DocumentFile dir;
    private ContactGroup group;
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = ExportFormatsTest.setUpLikeApp(app);
        prefs.pdfPassword = null;
        File out = new File(app.getFilesDir(), "export");
        out.mkdirs();
        dir = DocumentFile.fromFile(out);

        Contact2 contact = new Contact2();
        contact.id = "7";
        contact.name = "Alice Example";
        contact.phone = "+15550100";
        group = new ContactGroup();
        group.contacts.add(contact);

        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MAY, 2, 9, 0);
        for (int i = 0; i < TEXTS.length; i++) {
            Message m = new Message();
            m.id = "m" + i;
            m.date = cal.getTime();
            m.text = TEXTS[i];
            m.isOut = i % 2 == 1;
            m.recipient = m.isOut ? null : contact;
            messages.add(m);
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    private List<DocumentFile> export(ShareTypeName type) {
        ShareTask sharer = Exporter.createSharer(type, prefs, false, 1);
        sharer.setContext(app);
        sharer.setPreferences(prefs);
        sharer.setProgressListener(new ProgressListener() {
            public void onProgress(float i) { }
            public void onMessage(String msg) { }
            public void onFinished(Boolean canceled) { }
        });
        assertTrue(sharer.exportMessages(group, messages, app, dir));
        assertFalse(sharer.getFiles().isEmpty());
        return sharer.getFiles();
    }

    private static File file(DocumentFile f) {
        return new File(f.getUri().getPath());
    }

    private static String pdfText(PdfReader reader) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            b.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        return b.toString();
    }

    @Test
    public void htmlPageHoldsEveryMessage() throws Exception {
        List<DocumentFile> files = export(ShareTypeName.HTML);
        assertTrue(files.get(0).getName().endsWith(".html"));
        String html = new String(Files.readAllBytes(file(files.get(0)).toPath()), StandardCharsets.UTF_8);
        for (String text : TEXTS)
            assertTrue(text, html.contains(text));
        assertTrue(html.contains(group.joinNumbers(true)));
        // the default text size is 100 % of the 14 px base
        assertTrue(html.contains("font-size: 14px"));
    }

    @Test
    public void searchablePdfHoldsTheMessagesAsText() throws Exception {
        prefs.enableSearchablePDF = true;
        List<DocumentFile> files = export(ShareTypeName.PDF);
        assertTrue(files.get(0).getName().endsWith(".pdf"));
        // the intermediate HTML is gone
        assertEquals(1, dir.listFiles().length);
        PdfReader reader = new PdfReader(file(files.get(0)).getPath());
        String text = pdfText(reader);
        for (String t : TEXTS)
            assertTrue(t, text.contains(t));
        // indexed under the conversation
        assertEquals(group.joinNumbers(true), reader.getInfo().get("Keywords"));
    }

    @Test
    public void imagePdfIsStampedWithTheHeader() throws Exception {
        prefs.enableSearchablePDF = false;
        prefs.hideHeader = false;
        List<DocumentFile> files = export(ShareTypeName.PDF);
        PdfReader reader = new PdfReader(file(files.get(0)).getPath());
        assertTrue(reader.getNumberOfPages() >= 1);
        // messages are pictures; the stamped header names the conversation
        assertTrue(pdfText(reader).contains(group.joinNumbers(true)));
        assertTrue(reader.getPageContent(1).length > 0);
    }

    @Test
    public void pdfPasswordLocksTheFile() throws Exception {
        prefs.enableSearchablePDF = false;
        prefs.pdfPassword = "s3cret";
        File pdf = file(export(ShareTypeName.PDF).get(0));
        try {
            new PdfReader(pdf.getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        PdfReader reader = new PdfReader(pdf.getPath(), "s3cret".getBytes(StandardCharsets.UTF_8));
        assertTrue(reader.isEncrypted());
        assertTrue(reader.getNumberOfPages() >= 1);
    }

    @Test
    public void photosDecodeAtThePageWidth() {
        prefs.photosFormat = 0;
        prefs.photosQuality = 80;
        List<DocumentFile> files = export(ShareTypeName.PHOTOS);
        assertTrue(files.get(0).getName().endsWith(".jpg"));
        Bitmap page = BitmapFactory.decodeFile(file(files.get(0)).getPath());
        assertNotNull(page);
        assertEquals(prefs.pageWidth, page.getWidth(), 1);
    }
}
