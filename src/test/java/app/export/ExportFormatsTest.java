/*
 * Drives each export format end to end under Robolectric with two fixed two-message conversations,
 * then opens the output with a matching reader (iText for PDF, POI for Word and workbooks,
 * OpenCSV, org.json) and checks its content. setUp registers the application context as the app
 * does, creates an empty output folder for each test and builds the conversations. Tests then
 * change PreferencesHelper fields before calling export, whose sharer reads them while it runs.
 * The static minute counter and PageRecorder.pages outlive a single test, so dates keep rising
 * across tests and printed pages accumulate unless a test clears them.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;

import androidx.documentfile.provider.DocumentFile;

import com.android.billingclient.api.BillingClient;

import app.FeaturesLoader;
import app.print.DocumentPrinter;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.opencsv.CSVReader;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.DeviceStore;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Each export format as the export task drives it: the sharer chosen by Exporter.createSharer
 * gets the conversations one at a time, and the files it reports are read back; a PDF password
 * locks the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportFormatsTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards, so the file counts asserted below
     * see only that test's output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * The PreferencesHelper instance after load(); tests set its fields directly, and export
     * passes it both to createSharer and to the sharer.
     */
    private PreferencesHelper prefs;
    /**
     * The "out" folder wrapped as a DocumentFile, the form the sharers write into.
     */
    private DocumentFile dir;
    /**
     * groups.get(i) and conversations.get(i) describe the same conversation, and export walks both
     * lists by the same index.
     */
    private final List<ContactGroup> groups = new ArrayList<>();
    private final List<List<Message>> conversations = new ArrayList<>();

    /**
     * Order matters: the app statics must be set up before anything reads preferences, and the
     * conversations are built in order, so index 0 is the first contact and index 1 the second.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = setUpLikeApp(context);
        dir = DocumentFile.fromFile(tmp.newFolder("out"));
        conversation("Alice", "+15550001", "Hello from Alice", "Lunch at noon?");
        conversation("Bob", "+15550002", "Bob says hi", "See you & bye");
    }

    /** What App.onCreate sets up, without starting the whole app (other tests use it too). */
    public static PreferencesHelper setUpLikeApp(Context context) throws Exception {
        // App keeps its context in a private static field, set here by reflection because the
        // plain Application configured for these tests does not run App.onCreate.
        Field appContext = App.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, context);
        // Both helpers are initialised before getInstance is called, and load() then fills the
        // instance's fields.
        FeaturesLoader.init(context);
        PreferencesHelper.init(context);
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        prefs.load();
        return prefs;
    }

    /**
     * Builds a one-contact group whose id, contact id and phone are the same string, holding one
     * incoming message and one outgoing message; the outgoing message is marked delivered, which
     * the text export shows.
     */
    private void conversation(String name, String phone, String in, String out) {
        ContactGroup group = new ContactGroup();
        Contact2 contact = new Contact2();
        contact.id = phone;
        contact.name = name;
        contact.phone = phone;
        group.id = phone;
        group.contacts.add(contact);
        List<Message> messages = new ArrayList<>();
        messages.add(message(phone + "-1", contact, false, in, Message.DELIVERY_REPORT_NONE));
        messages.add(message(phone + "-2", contact, true, out, Message.DELIVERY_REPORT_DELIVERED));
        groups.add(group);
        conversations.add(messages);
    }

    /**
     * Shared by all messages and tests, so every message gets a later date than the message built
     * before it.
     */
    private static int minute;

    private static Message message(String id, Contact2 contact, boolean out, String text, int delivery) {
        Message m = new Message();
        m.id = id;
        // The n-th call gets the base plus n times 60000 ms; for example, the third message built
        // is 180000 ms after the base.
        m.date = new Date(1710000000000L + ++minute * 60000L);
        m.text = text;
        m.isOut = out;
        m.recipient = contact;
        m.number = contact.phone;
        m.deliveryReport = delivery;
        // data is a JSON object built by concatenation, holding the address, the body, and type 2
        // for outgoing or 1 for incoming.
        m.data = "{\"address\":\"" + contact.phone + "\",\"body\":\"" + text + "\",\"type\":" + (out ? 2 : 1) + "}";
        return m;
    }

    private Attachment picture(String name) throws Exception {
        // Wraps the PNG file that DeviceStore.png returns for the name as an image/png attachment
        // with a file URI.
        return new Attachment(context, name, "image/png", Uri.fromFile(DeviceStore.png(name)));
    }

    /** Runs the sharer that createSharer picks over the first count conversations. */
    private List<File> export(ShareTypeName type, boolean fullData, int count) {
        // count is passed both to createSharer and to setConversationCount, and the sharer gets
        // its context and prefs before any export call.
        ShareTask sharer = Exporter.createSharer(type, prefs, fullData, count);
        sharer.setContext(context);
        sharer.setPreferences(prefs);
        sharer.setConversationCount(count);
        // Progress, messages and finish are ignored; results are read only from the files.
        sharer.setProgressListener(new ProgressListener() {
            public void onProgress(float i) { }
            public void onMessage(String msg) { }
            public void onFinished(Boolean canceled) { }
        });
        // Conversations are fed one at a time in list order, so with count 1 only the first
        // conversation is exported, and every call must report success.
        for (int i = 0; i < count; i++) {
            assertTrue(sharer.exportMessages(groups.get(i), conversations.get(i), context, dir));
        }
        List<File> files = new ArrayList<>();
        for (DocumentFile f : sharer.getFiles()) {
            // getFiles may hold null entries or folders, and only existing files are kept; each
            // DocumentFile made from a file is turned back into a File through its URI path.
            if (f != null && f.isFile()) files.add(new File(f.getUri().getPath()));
        }
        return files;
    }

    private static List<File> withExtension(List<File> files, String ext) {
        List<File> result = new ArrayList<>();
        // The match is case-sensitive and needs the dot, so "pdf" keeps a.pdf but not a.PDF.
        for (File f : files) if (f.getName().endsWith("." + ext)) result.add(f);
        return result;
    }

    private static String read(File f) throws Exception {
        // Reads the whole file as UTF-8 text.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String pdfText(PdfReader reader) throws Exception {
        StringBuilder b = new StringBuilder();
        // iText numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive; each
        // page's text ends with a newline so that words on adjacent pages do not run together.
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            b.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
        return b.toString();
    }

    @Test
    public void htmlPageHoldsEveryMessage() throws Exception {
        // Only the first conversation is exported, and the first .html file is read.
        String html = read(withExtension(export(ShareTypeName.HTML, false, 1), "html").get(0));
        assertTrue(html, html.contains("Hello from Alice") && html.contains("Lunch at noon?"));
        // The title names the other party of the first conversation, taken from its contact name.
        assertTrue(html, html.contains("<title>Conversation between Me and Alice</title>"));
        // the default text size is 100 % of the 14 px base
        assertTrue(html.contains("font-size: 14px"));
    }

    @Test
    public void searchablePdfHoldsTheMessagesAsText() throws Exception {
        // A searchable PDF carries real text that pdfText can extract, unlike the image pages of
        // the next two tests.
        prefs.enableSearchablePDF = true;
        List<File> files = export(ShareTypeName.PDF, false, 1);
        // the intermediate HTML is gone
        assertEquals(1, dir.listFiles().length);
        PdfReader reader = new PdfReader(withExtension(files, "pdf").get(0).getPath());
        String text = pdfText(reader);
        assertTrue(text, text.contains("Hello from Alice") && text.contains("Lunch at noon?"));
        // indexed under the conversation
        assertEquals("Alice", reader.getInfo().get("Keywords"));
    }

    @Test
    public void imagePdfIsStampedWithTheHeader() throws Exception {
        prefs.enableSearchablePDF = false;
        prefs.hideHeader = false;
        PdfReader reader = new PdfReader(withExtension(export(ShareTypeName.PDF, false, 1), "pdf").get(0).getPath());
        // messages are pictures; the stamped header names the conversation
        assertTrue(pdfText(reader).contains("Conversation between Me and Alice - Page 1 of 1"));
        // A non-empty content stream shows that page 1 has drawing, even though its messages are
        // not text.
        assertTrue(reader.getPageContent(1).length > 0);
    }

    @Test
    public void pdfPasswordLocksTheFile() throws Exception {
        prefs.enableSearchablePDF = false;
        // Setting a password makes the output encrypted: opening the file without it must throw
        // BadPasswordException, and fail() catches the case where it opens anyway.
        prefs.pdfPassword = "s3cret";
        File pdf = withExtension(export(ShareTypeName.PDF, false, 1), "pdf").get(0);
        try {
            new PdfReader(pdf.getPath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        // The same password as UTF-8 bytes opens the file, and the reader then reports encryption
        // and at least one page.
        PdfReader reader = new PdfReader(pdf.getPath(), "s3cret".getBytes(StandardCharsets.UTF_8));
        assertTrue(reader.isEncrypted());
        assertTrue(reader.getNumberOfPages() >= 1);
    }

    @Test
    public void photosDecodeAtThePageWidth() {
        // With these settings the pages come out as .jpg files, which is why the filter below uses
        // that extension.
        prefs.photosFormat = 0;
        prefs.photosQuality = 80;
        List<File> pages = withExtension(export(ShareTypeName.PHOTOS, false, 1), "jpg");
        Bitmap page = BitmapFactory.decodeFile(pages.get(0).getPath());
        assertNotNull(page);
        // The third argument is a delta, so any width from 594 to 596 passes.
        assertEquals(595, page.getWidth(), 1);
    }

    @Test
    public void wordDocumentOpensWithTextsAndPicture() throws Exception {
        // The picture is attached to the first conversation's incoming message, and fullData true
        // is passed to createSharer below.
        conversations.get(0).get(0).attachments.add(picture("photo.png"));
        prefs.wordEmbedFonts = true;
        prefs.showIcons = true;

        // Two conversations give two .docx files, one for each conversation, in the same order as
        // the conversations.
        List<File> docs = withExtension(export(ShareTypeName.WORD, true, 2), "docx");

        assertEquals(2, docs.size());
        // OPCPackage.open reads the file, and try-with-resources closes the document afterwards.
        try (XWPFDocument doc = new XWPFDocument(OPCPackage.open(docs.get(0)))) {
            String text = new XWPFWordExtractor(doc).getText();
            assertTrue(text, text.contains("Hello from Alice") && text.contains("Lunch at noon?"));
            assertEquals(3, doc.getAllPictures().size()); // the photo and both avatars
        }
        // The second document is read as a plain zip: its document.xml must show the ampersand
        // escaped as &amp;, and wordEmbedFonts true must have stored a font part.
        try (ZipFile zip = new ZipFile(docs.get(1))) {
            String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(xml.contains("See you &amp; bye"));
            assertTrue(zip.getEntry("word/fonts/font.odttf") != null);
        }
    }

    @Test
    @Config(shadows = PageRecorder.class)
    public void csvIsOneFilePerConversationOrAllInOne() throws Exception {
        // FILES mode gives one CSV for each conversation; the test then prints the first file and
        // switches the same prefs to ONE_SPREADSHEET.
        prefs.spreadsheetFormat = PreferencesHelper.SPREADSHEET_FORMAT_CSV;
        prefs.spreadsheetMultiConversationMethod = PreferencesHelper.SPREADSHEET_METHOD_FILES;
        // The first conversation's outgoing message gets a line break, which must stay inside a
        // single cell of the printed table.
        conversations.get(0).get(1).text = "Order for Sunday:\n1. Ave verum";
        List<File> perConversation = withExtension(export(ShareTypeName.CSV, false, 2), "csv");
        assertEquals(2, perConversation.size());
        // Printed, the page handed to the print WebView holds the title, header row, rows (a
        // message with a line break in one cell) and sign line
        DocumentPrinter.printDocument(context, DocumentFile.fromFile(perConversation.get(0)), job -> { });
        // PageRecorder.pages fills as printing loads HTML into the WebView, and the first page
        // loaded is checked.
        String page = PageRecorder.pages.get(0);
        for (String part : new String[]{"<title>Conversation between Me and Alice</title>", "<th>Message</th>", "<td>Hello from Alice</td>", "<td>Order for Sunday:\n1. Ave verum</td>", "<p>Created with SMS Share</p>"})
            assertTrue(page, page.contains(part));

        prefs.spreadsheetMultiConversationMethod = PreferencesHelper.SPREADSHEET_METHOD_ONE_SPREADSHEET;
        List<File> allInOne = withExtension(export(ShareTypeName.CSV, false, 2), "csv");
        // ONE_SPREADSHEET puts both conversations into a single CSV file.
        assertEquals(1, allInOne.size());

        // The raw bytes are checked before CSVReader reads the file, because the reader works on
        // characters.
        byte[] bytes = Files.readAllBytes(allInOne.get(0).toPath());
        assertTrue(Arrays.equals(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Arrays.copyOf(bytes, 3)));
        StringBuilder cells = new StringBuilder();
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(allInOne.get(0)), StandardCharsets.UTF_8))) {
            for (String[] row : reader.readAll()) {
                assertFalse(String.join("|", row), Arrays.asList(row).contains("-1")); // the default columns are filled
                cells.append(String.join("|", row)).append('\n');
            }
        }
        // Every message text from both conversations must appear in some cell; the rows are joined
        // into one string so that indexOf can search them all at once.
        for (List<Message> conversation : conversations)
            for (Message m : conversation) assertTrue(cells.toString(), cells.indexOf(m.text) >= 0);
    }

    @Test
    @Config(shadows = PageRecorder.class)
    public void csvPrintReadsTheTitleAndSignLineOnlyWhereTheExportWroteThem() throws Exception {
        prefs.spreadsheetFormat = PreferencesHelper.SPREADSHEET_FORMAT_CSV;
        // premium lets the footer be turned off
        BillingHelper.init((Application) context);
        // Idling the main looper runs the work queued by BillingHelper.init and the recorded
        // purchase before anything is printed.
        BillingClient.recordTestPurchase("premium2", BillingClient.ProductType.INAPP);
        ShadowLooper.idleMainLooper();
        try {
            // Hide header on, then the footer off
            for (boolean hideHeader : new boolean[] {true, false}) {
                prefs.hideHeader = hideHeader;
                // The two flags are always opposite: the first pass hides the header and keeps the
                // footer, and the second pass keeps the header and hides the footer.
                prefs.hideFooter = !hideHeader;
                // The list is cleared on each pass, so get(0) is the page printed in this pass.
                PageRecorder.pages.clear();
                DocumentPrinter.printDocument(context, DocumentFile.fromFile(withExtension(export(ShareTypeName.CSV, false, 1), "csv").get(0)), job -> { });
                String page = PageRecorder.pages.get(0);
                // An empty <h3></h3> is expected when the header is hidden and an empty <p></p>
                // when the footer is, so the element stays in the page but its text does not.
                for (String part : new String[]{"<th>Message</th>", "<td>Hello from Alice</td>", "<td>Lunch at noon?</td>", hideHeader ? "<h3></h3>" : "<p></p>"})
                    assertTrue(page, page.contains(part));
            }
        } finally {
            // Clearing the pages and the test purchase keeps later tests from seeing either of
            // them.
            PageRecorder.pages.clear();
            BillingClient.clearTestPurchases();
        }
    }

    @Test
    public void workbookPerConversationOneSheetOrSheetPerConversation() throws Exception {
        // Each row is {format, method, expected file count, sheets per file}: XLS with FILES gives
        // 2 files of 1 sheet each, XLSX with ONE_SPREADSHEET gives 1 file with 1 sheet, and XLSX
        // with MULTI_SPREADSHEETS gives 1 file with 2 sheets.
        int[][] cases = {
                {PreferencesHelper.SPREADSHEET_FORMAT_XLS, PreferencesHelper.SPREADSHEET_METHOD_FILES, 2, 1},
                {PreferencesHelper.SPREADSHEET_FORMAT_XLSX, PreferencesHelper.SPREADSHEET_METHOD_ONE_SPREADSHEET, 1, 1},
                {PreferencesHelper.SPREADSHEET_FORMAT_XLSX, PreferencesHelper.SPREADSHEET_METHOD_MULTI_SPREADSHEETS, 1, 2},
        };
        for (int[] c : cases) {
            prefs.spreadsheetFormat = c[0];
            prefs.spreadsheetMultiConversationMethod = c[1];
            // Any format other than XLS is treated as xlsx for the extension filter.
            String ext = c[0] == PreferencesHelper.SPREADSHEET_FORMAT_XLS ? "xls" : "xlsx";
            // ShareTypeName.CSV is used for every spreadsheet format, and the format preference
            // picks the file type.
            List<File> books = withExtension(export(ShareTypeName.CSV, false, 2), ext);
            assertEquals(ext, c[2], books.size());

            StringBuilder cells = new StringBuilder();
            for (File f : books) {
                try (Workbook book = WorkbookFactory.create(f)) {
                    assertEquals(ext, c[3], book.getNumberOfSheets());
                    // getStringCellValue is called on every cell, so the test relies on every
                    // written cell holding text.
                    for (Sheet sheet : book) sheet.forEach(row -> row.forEach(cell -> cells.append(cell.getStringCellValue()).append('|')));
                }
            }
            for (List<Message> conversation : conversations)
                for (Message m : conversation) assertTrue(cells.toString(), cells.indexOf(m.text) >= 0);
        }
    }

    @Test
    public void workbookLinksTheAttachmentToItsSavedFile() throws Exception {
        groups.get(0).contacts.add(groups.get(1).contacts.get(0)); // a group: "Group conversation_<id>"
        // The file name contains a space, which the XLSX branch below decodes through URI.getPath.
        conversations.get(0).get(0).attachments.add(picture("lake map.png"));
        for (int format : new int[]{PreferencesHelper.SPREADSHEET_FORMAT_XLSX, PreferencesHelper.SPREADSHEET_FORMAT_XLS}) {
            prefs.spreadsheetFormat = format;
            String ext = format == PreferencesHelper.SPREADSHEET_FORMAT_XLS ? "xls" : "xlsx";
            // fullData is true, and only the first conversation, now with two contacts, is
            // exported.
            File book = withExtension(export(ShareTypeName.CSV, true, 1), ext).get(0);
            List<String> addresses = new ArrayList<>();
            try (Workbook workbook = WorkbookFactory.create(book)) {
                workbook.getSheetAt(0).forEach(row -> row.forEach(cell -> {
                    if (cell.getHyperlink() != null) addresses.add(cell.getHyperlink().getAddress());
                }));
            }
            // Exactly one cell, the attachment's cell, carries a hyperlink.
            assertEquals(ext, 1, addresses.size());
            // An XLSX address is a URI; an XLS one is a plain path.
            String path = ext.equals("xlsx") ? URI.create(addresses.get(0)).getPath() : addresses.get(0);
            // The path is resolved against the workbook's own folder, so the link must be relative
            // to where the workbook sits.
            assertTrue(path, new File(book.getParentFile(), path).isFile());
        }
    }

    @Test
    public void textFileMarksDeliveredAndFailedMessages() throws Exception {
        // A third message with null text, a delivery error and only a picture is appended to the
        // first conversation; the export must mark it as failed without writing null for the
        // missing text.
        Message failed = message("x-3", groups.get(0).contacts.get(0), true, null, Message.DELIVERY_REPORT_ERROR);
        failed.attachments.add(picture("only.png"));
        conversations.get(0).add(failed);

        List<File> texts = withExtension(export(ShareTypeName.TEXT, false, 1), "txt");

        assertEquals(1, texts.size());
        String text = read(texts.get(0));
        // The delivered outgoing message carries its mark after the text on the same line.
        assertTrue(text, text.contains("Lunch at noon? (Delivered)"));
        assertTrue(text, text.contains("(Delivery failed)"));
        assertFalse(text, text.contains("null"));
    }

    @Test
    public void restorableBackupHoldsMessagesAndAttachments() throws Exception {
        conversations.get(0).get(0).attachments.add(picture("photo.png"));
        conversations.get(1).get(0).attachments.add(picture("bob.png"));

        // fullData is true and both conversations are exported.
        List<File> files = export(ShareTypeName.RESTORABLE, true, 2);

        List<File> backups = withExtension(files, "smsbackup");
        // One .smsbackup file is written for each conversation; the first is a JSON array with
        // both messages, the incoming message first.
        assertEquals(2, backups.size());
        JSONArray json = new JSONArray(read(backups.get(0)));
        assertEquals(2, json.length());
        JSONObject first = json.getJSONObject(0);
        assertEquals("Hello from Alice", first.getString("body"));
        // Both pictures are among the files the sharer reported.
        assertEquals(2, withExtension(files, "png").size());
        // each conversation's picture is in its own "<backup>_Attachments" folder, Bob's too
        String[] pictures = {"photo.png", "bob.png"};
        for (int i = 0; i < 2; i++) {
            // For example, a backup named x.smsbackup has its pictures in an x_Attachments folder
            // beside it.
            String backup = backups.get(i).getName().replace(".smsbackup", "_Attachments");
            assertTrue(backup + " lacks " + pictures[i], new File(backups.get(i).getParentFile(), backup + "/" + pictures[i]).isFile());
        }
    }

    /** Records the pages loaded into a WebView, as printing hands them over. */
    @Implements(WebView.class)
    public static class PageRecorder extends ShadowWebView {
        /**
         * Static, so the WebView used by printDocument and the test share the list; tests read
         * index 0, and the print test clears the list between passes.
         */
        static final List<String> pages = new ArrayList<>();

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The page is recorded before the shadow's own handling, so the test sees exactly the
            // HTML that was handed over.
            pages.add(data);
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }
}
