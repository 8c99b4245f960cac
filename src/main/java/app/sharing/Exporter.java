/*
 * Holds the state of one export of a list of conversations, together with file helpers that
 * ExportTask drives. The constructor picks a ShareTask for the share type. startExport runs an
 * ExportTask, which reads and writes this object's package fields (progress cache, cancelled,
 * outputDir, extraFiles, saveBackup) as it loads, exports, tidies and optionally zips. Static
 * helpers build unique file names, resolve the save directory and write the JSON backup. After the
 * task, getShareableFiles and getShareOptions describe the result, while cancel and deleteFiles
 * stop or undo it.
 */
package app.sharing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;
import app.export.AttachmentExporter;
import app.export.CsvShareTask;
import app.export.DocxExporter;
import app.export.HtmlExporter;
import app.export.ImageExporter;
import app.export.PdfExporter;
import app.export.PdfExporter2;
import app.export.SpreadsheetExporter;
import app.export.TextExporter;
import app.res.Strings;
import app.ui.autocomplete.FileNameBuilder;

import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.CacheCleaner;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ZipArchiver;

import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exporter {
    final boolean exportsMedia;
    boolean indeterminate = false;
    final PreferencesHelper preferences;
    ShareCallback callback;
    Context context;

    ShareTask sharer;
    ExportFilter exportFilter;
    /**
     * The last published label, value and max; ExportTask compares against them to drop repeated
     * progress updates.
     */
    String progressLabel;
    int progressValue;
    int progressMax;
    /**
     * Set by cancel and polled by the task and every listener; startExport resets it.
     */
    boolean cancelled;
    boolean saveBackup;
    final boolean fullData;
    List<ConversationAndMessages> conversations;
    /**
     * Backup JSON files written beside the export; startExport creates the list, so it is null
     * before the first export.
     */
    List<DocumentFile> extraFiles;
    /**
     * Set only at the end of zipExport; once set, getShareableFiles offers just this archive.
     */
    private DocumentFile zipFile;
    /**
     * Per-export folder for cancellable sharers; null when output goes straight into the save
     * directory or after its only item was moved up.
     */
    DocumentFile outputDir = null;

    private AsyncTask<Void, ShareProgressUpdateValues, Throwable> exportTask;

    public Exporter(ShareType type,
                    List<ConversationAndMessages> conversations,
                    Context context,
                    boolean saveBackup,
                    boolean exportsMedia,
                    boolean fullData,
                    PreferencesHelper preferences) {
        this.context = context;
        this.conversations = conversations;
        this.saveBackup = saveBackup;
        this.exportsMedia = exportsMedia;
        this.fullData = fullData;
        this.preferences = preferences;
        // The sharer is chosen once here and reused for every conversation of the export.
        sharer = createSharer(type.typeName, preferences, fullData, conversations.size());
        sharer.setContext(context);
        AppLog.logInfoForced("sharer set to " + sharer.getClass().getName(), false);
        sharer.setPreferences(preferences);
    }

    /**
     * Each URL found in non-empty message text becomes a "link" attachment appended to that
     * message; messages without text are skipped.
     */
    public static void attachLinks(Context context, List<Message> messages) {
        for (Message m: messages) {
            if (TextUtils.isEmpty(m.text))
                continue;

            for (String w: CacheCleaner.extractUrls(m.text)) {
                Attachment a = new Attachment();
                a.uri = Uri.parse(w);
                a.exact = true;
                a.contentType = "link";
                a.init(context);
                m.attachments.add(a);
            }
        }
    }

    final void zipExport(ZipArchiver.ZipProgressListener listener) {
        String zipName;
        // The archive is written into the save directory, beside or instead of the export folder.
        DocumentFile dir = resolveSaveDirectory(context, preferences);

        if (outputDir != null) {
            // An export folder lends its name, for example "Export" becomes "Export.zip", or
            // "Export(1).zip" if that already exists.
            zipName = makeUniqueName(outputDir.getName(), dir, "zip", null);
        } else {
            zipName = buildFileName(context, conversations.get(0).conversation, conversations.get(0).messages, dir, "zip");
        }

        PreferencesHelper p = preferences;
        String pass = null;
        net.lingala.zip4j.model.ZipParameters zipParameters = new net.lingala.zip4j.model.ZipParameters();

        // Levels 0 to 5 go from plain storing to ultra deflate; any other value leaves zip4j's
        // default parameters.
        switch (p.zipLevel) {
            case 0:
                zipParameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.STORE);
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.FASTEST);
                break;
            case 1:
                zipParameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.FASTEST);
                break;
            case 2:
                zipParameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.FAST);
                break;
            case 3:
                zipParameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.NORMAL);
                break;
            case 4:
                zipParameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.MAXIMUM);
                break;
            case 5:
                zipParameters.setCompressionMethod(net.lingala.zip4j.model.enums.CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(net.lingala.zip4j.model.enums.CompressionLevel.ULTRA);
                break;
        }

        // Encryption uses AES-256 and is applied only when a password is enabled and non-empty.
        if (p.zipUsePassword && !TextUtils.isEmpty(p.zipPassword)) {
            pass = p.zipPassword;
            zipParameters.setEncryptionMethod(net.lingala.zip4j.model.enums.EncryptionMethod.AES);
            zipParameters.setAesKeyStrength(net.lingala.zip4j.model.enums.AesKeyStrength.KEY_STRENGTH_256);
            zipParameters.setEncryptFiles(true);
        }

        zipParameters.setFileComment(context.getString(Strings.share_signature));

        ZipArchiver a = new ZipArchiver(context, zipName, dir, zipParameters, pass, listener);
        // With an export folder, its contents are archived without the folder itself at the root;
        // otherwise the sharer files and backup files are added.
        if (outputDir != null) {
            zipParameters.setIncludeRootFolder(false);
            a.addAll(Arrays.asList(outputDir.listFiles()));
        } else {
            a.addAll(sharer.getFiles());
            a.addAll(extraFiles);
        }
        a.comment = context.getString(Strings.share_signature);
        a.writeArchive();

        // The sources are removed after archiving. zipFile is set only after this call, so
        // deleteFiles sees the field's earlier value rather than this archive.
        deleteFiles();

        zipFile = dir.findFile(zipName);
        listener.onFinish();
    }

    public static DocumentFile getDefaultSaveDir(Context context) {
        PreferencesHelper p = PreferencesHelper.getInstance();
        return resolveSaveDirectory(context, p);
    }

    /**
     * When the saved location is not writable, it falls back to the default location and then to
     * getDefaultSaveLocation(true), persisting each choice. The last directory is returned even if
     * that one is not writable either.
     */
    public static DocumentFile resolveSaveDirectory(Context context, PreferencesHelper p) {
        DocumentFile dir = DocumentFiles.fromPath(context, p.saveLocation);
        if (!DocumentFiles.canWriteToDirectory(dir)) {
            //fall back to the default location
            p.saveLocation = p.getDefaultSaveLocation();
            p.save(true);
            dir = DocumentFiles.fromPath(context, p.saveLocation);
            if (!DocumentFiles.canWriteToDirectory(dir)) {
                p.saveLocation = p.getDefaultSaveLocation(true);
                p.save(true);
                dir = DocumentFiles.fromPath(context, p.saveLocation);
            }
        }
        return dir;
    }

    final DocumentFile createExportDirectory(int numMessages, int numConversations) {
        DocumentFile root = resolveSaveDirectory(context, preferences);
        // Example: if the built folder name is taken, makeUniqueName appends "(1)", "(2)" and so
        // on until it is free.
        return root.createDirectory(makeUniqueName(buildFolderName(numMessages, numConversations), root, null, null));
    }

    public static DocumentFile writeJsonFile(Context context, ContactGroup conversation, List<Message> messages, DocumentFile directory, String name, boolean b) {
        try {
            // A same-named older file is deleted first, so the output stream writes a fresh file.
            DocumentFile file = directory.findFile(name);
            if (file != null)
                file.delete();

            OutputStreamWriter w = new OutputStreamWriter(DocumentFiles.createOutputStream(context, directory, name, "application/smsbackup"));
            w.write(toJson(conversation, messages, b));
            w.close();

            return directory.findFile(name);
        } catch (Throwable e) {
            // Any failure, checked or not, propagates unchanged to ExportTask, which returns it as
            // the task result.
            throw rethrow(e);
        }
    }

    /**
     * Recurses depth-first and deletes a directory only when it is empty afterwards; plain files
     * are never deleted.
     */
    final void deleteDirectory(DocumentFile file) {
        if (file.isDirectory()) {
            for (DocumentFile f: file.listFiles()) {
                deleteDirectory(f);
            }
            if (file.listFiles().length == 0)
                file.delete();
        }
    }

    public static String getAttachmentsName(Context context, ContactGroup conversation, List<Message> messages, DocumentFile directory) {
        // The attachments folder name is the conversation's name with "_Attachments" added, made
        // unique in the directory.
        return buildBaseName(context, conversation, messages, directory, null, "Attachments");
    }

    public static DocumentFile getOrCreateAttachmentsDir(Context context, ContactGroup conversation, List<Message> messages, DocumentFile directory) {
        String attDirName = Exporter.getAttachmentsName(context, conversation, messages, directory);
        DocumentFile dir = directory.findFile(attDirName);
        // An existing folder is reused, so several exports into the same directory share it.
        if (dir != null)
            return dir;

        return directory.createDirectory(attDirName);
    }

    public static DocumentFile getDefaultDirectory(Context context, PreferencesHelper p) {
        DocumentFile dir = DocumentFiles.fromPath(context, p.getDefaultSaveLocation());

        return dir;
    }


    final float getExportTime() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        // The key matches the one saveTimingStat writes after each export, so the value is per
        // sharer class; the sharer's own progress weight is used until a stat exists.
        return p.getFloat("export_time_" + sharer.getClass().getName(), sharer.getProgressWeight());
    }

    /**
     * PDF uses PdfExporter only when searchable PDF is enabled, and CSV uses SpreadsheetExporter
     * (xlsx or xls) unless spreadsheetFormat is 2 (CSV). Unlisted types get TextExporter.
     */
    static public ShareTask createSharer(ShareTypeName name,
                                            PreferencesHelper p,
                                            boolean fullData,
                                            int groups) {
        switch (name) {
            case HTML:
                return new HtmlExporter(fullData);
            case WORD:
                return new DocxExporter(fullData);
            case PDF:
                if (p.enableSearchablePDF)
                    return new PdfExporter(fullData);
                return new PdfExporter2(fullData);
            case RESTORABLE:
                return new AttachmentExporter(fullData);
            case CSV:
                if (p.spreadsheetFormat != PreferencesHelper.SPREADSHEET_FORMAT_CSV)
                    return new SpreadsheetExporter(fullData, groups);
                else
                    return new CsvShareTask(fullData, groups);
            case PHOTOS:
                return new ImageExporter(fullData);
                default:
                    return new TextExporter(fullData);
        }
    }

    /**
     * The file name is the conversation's name plus the optional extension, with no suffix.
     */
    public static String buildFileName(Context context, ContactGroup contact, List<Message> messages, DocumentFile directory, String ext) {
        return buildBaseName(context, contact, messages, directory, ext, null);
    }

    public static String buildBaseName(Context context, ContactGroup contact, List<Message> messages, DocumentFile directory, String ext, String suffix) {
        PreferencesHelper.getInstance();

        String name;

        // One contact uses the configurable file-name pattern; no contacts uses a fixed resource
        // string; a group uses its autoName or, failing that, the group string plus its id. For
        // example, id 42 gives a name ending in "_42".
        if (contact.contacts.size() == 1) {
            name = FileNameBuilder.buildFileName(contact, messages, ParametersCategory.SINGLE)
                    .trim();
            name = FileUtils2.sanitizeFileName(name);
        } else if (contact.contacts.size() == 0) {
            name = context.getString(Strings.no_contacts_name);
        } else if (!TextUtils.isEmpty(contact.autoName)) {
            name = FileUtils2.sanitizeFileName(contact.autoName);
        } else {
            name = context.getString(Strings.group_conversation);
            name += "_" + contact.id;
        }

        return makeUniqueName(name, directory, ext, suffix);
    }

    final float getLoadingTime() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        // Default weight of 5 until a loading stat has been saved under "loading_time".
        return p.getFloat("loading_time", 5.0f);
    }

    @NotNull
    private String buildFolderName(int numMessages, int numConversations) {
        // The sanitized result is made unique by createExportDirectory, not here.
        return FileUtils2.sanitizeFileName(FileNameBuilder.buildFolderName(numMessages, numConversations));
    }

    private String getPhoneNames(ContactGroup contact) {
        String[] names = new String[contact.contacts.size()];
        int i = 0;
        for (Contact2 c: contact.contacts) {
            if (c != null) {
                names[i] = c.getDefaultLabel();
                ++i;
            }
        }

        return TextUtils.join(", ", names);
    }

    /**
     * The phone comes from the first incoming message; if there is none and the conversation has
     * one contact, the contact's display phone or, failing that, its name is used.
     */
    public static String toJson(ContactGroup contact, List<Message> messages, boolean fullData) {
        JSONArray array = new JSONArray();
        String phone = null;
        for (Message m: messages) {
            if (!m.isOut) {
                phone = m.getPhone();
                break;
            }
        }

        if (TextUtils.isEmpty(phone) && contact.contacts.size() == 1) {
            phone = contact.contacts.get(0).getDisplayPhone();
            if (TextUtils.isEmpty(phone))
                phone = contact.contacts.get(0).getDisplayName();
        }

        for (Message m: messages) {
            try {
                if (TextUtils.isEmpty(m.data))
                    continue;

                JSONObject jsonObject = new JSONObject(m.data);
                // Outgoing messages have their address replaced with the other party's phone
                // whenever one was found and the JSON has an address.
                if (m.isOut && !TextUtils.isEmpty(phone) && jsonObject.has("address")) {
                    jsonObject.put("address", phone);
                }

                // Without full data, only attachments whose nested data JSON has content type
                // text/plain are kept; attachments with malformed data are logged and dropped.
                if (!fullData && jsonObject.has("attachments")) {
                    JSONArray newAttachments = new JSONArray();
                    JSONArray attachments = jsonObject.getJSONArray("attachments");
                    for (int i=0; i<attachments.length(); i++) {
                        JSONObject attachment = attachments.getJSONObject(i);
                        JSONObject att = null;
                        try {
                            att = new JSONObject(attachment.getString("data"));
                            if (att.has("ct")) {
                                String contentType = att.getString("ct");
                                if (contentType.equals("text/plain"))
                                    newAttachments.put(attachment);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppLog.logException(e);
                        }
                    }

                    jsonObject.put("attachments", newAttachments);
                }

                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                AppLog.logException(e);
            }

        }
        return array.toString();
    }

    private String getShareSubject() {
        if (conversations.size() == 1) {
            String names = getPhoneNames(conversations.get(0).conversation);
            PreferencesHelper p = preferences;
            return context.getString(Strings.share_subject_format, p.myName, names);
        } else {
            return context.getString(Strings.share_subject_multiple);
        }
    }

    /**
     * Removes empty directories from the given list and deletes them; nested levels are pruned
     * through copies, so only the top-level list is changed.
     */
    final void removeEmptyDirs(List<DocumentFile> files) {
        Iterator<DocumentFile> i = files.iterator();
        while (i.hasNext()) {
            DocumentFile file = i.next();
            if (file.isDirectory()) {
                removeEmptyDirs(new ArrayList<>(Arrays.asList(file.listFiles())));
                if (file.listFiles().length == 0) {
                    i.remove();
                    file.delete();
                }
            }
        }
    }

    final void saveTimingStat(String key, float f, long startTime, int numItems) {
        // Stats are skipped for cancelled runs and for fewer than 10 items, where a single sample
        // would be noisy.
        if (cancelled || numItems < 10)
            return;

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();

        Date now = new Date();
        // Blends the new milliseconds per item with the stored value f. Example: 300 ms for 100
        // items gives 3, and with f = 5 the stored value becomes (3 + 5) / 2 = 4, rounded to a
        // whole number.
        float newMsPerItem = (float) (now.getTime()-startTime) / numItems;
        newMsPerItem += f;
        newMsPerItem /= 2;
        editor.putFloat(key, (long) Math.round(newMsPerItem));
        editor.apply();
    }

    final void scanMedia() {
        if (sharer == null || sharer.getFiles() == null)
            return;

        // Each non-null output file is announced to the media scanner with a broadcast so it shows
        // up in media apps.
        for (DocumentFile f: sharer.getFiles()) {
            if (f == null)
                continue;
            java.io.File ff = DocumentFiles.getFileFromDocument(context, f);
            Uri uri = Uri.fromFile(ff);
            Intent scanFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
            context.sendBroadcast(scanFileIntent);
        }
    }

    public void cancel() {
        if (callback != null)
            callback.onProgressUpdate(new ShareProgressUpdateValues(context.getString(Strings.cancelling), true));
        // The flag stops ExportTask and its listeners between steps, and sharer.cancel signals the
        // sharer itself.
        cancelled = true;
        sharer.cancel();
    }

    public void deleteFiles() {
        AppLog.logInfoForced("Delete files", false);

        List<DocumentFile> files = new ArrayList<>();
        if (sharer.getFiles() != null)
            files.addAll(sharer.getFiles());
        if (extraFiles != null)
            files.addAll(extraFiles);
        // The zip file and output folder may be null; null entries and ones that no longer exist
        // are skipped below.
        files.add(zipFile);
        files.add(outputDir);

        for (DocumentFile f: files) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }

    public List<DocumentFile> getShareableFiles() {
        List<DocumentFile> shareableFiles = new ArrayList<>();

        // The archive takes priority, then the export folder; otherwise the loose sharer files and
        // backup files are offered.
        if (zipFile != null)
            shareableFiles.add(zipFile);
        else if (outputDir != null)
            shareableFiles.add(outputDir);
        else {
            if (sharer.getFiles() != null)
                shareableFiles.addAll(sharer.getFiles());
            shareableFiles.addAll(extraFiles);
        }

        return shareableFiles;
    }

    public int getTitleResId() {
        return Strings.share_title;
    }

    public PreferencesHelper getPreferences() {
        return preferences;
    }

    public String[] getRequiredPermissions() {
        if (sharer == null)
            return null;

        return sharer.getRequiredPermissions();
    }

    /**
     * Trims the name, appends "_suffix", then adds "(1)", "(2)" and so on before the extension
     * until the name is free. Example: "Chat", ext "zip", with "Chat.zip" taken gives
     * "Chat(1).zip".
     */
    public static String makeUniqueName(String name, DocumentFile directory, String ext, String suffix) {
        name = name.trim();
        int i = 0;
        if (!TextUtils.isEmpty(suffix))
            name += "_" + suffix;
        String nn = TextUtils.isEmpty(ext) ?name : name + "." + ext;
        while (directory.findFile(nn) != null) {
            ++i;
            nn = TextUtils.isEmpty(ext) ? name + "(" + i + ")" : name + "(" + i + ")." + ext;
        }
        return nn;
    }

    public ShareOptions getShareOptions() {
        String subject = getShareSubject();

        ShareOptions options = new ShareOptions();
        options.extras.putString(Intent.EXTRA_SUBJECT, subject);
        options.extras.putString(Intent.EXTRA_TEXT, subject + "\n\n" + context.getString(Strings.share_signature));
        // The sharer may return its own options; null keeps the defaults built here.
        ShareOptions shareOptions = sharer.prepareOptions(context, subject, options);
        options = shareOptions != null ? shareOptions : options;

        return options;
    }

    public ShareTask getSharer() {
        return sharer;
    }

    public boolean isReady() {
        return sharer != null && sharer.isResumable();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFullData() {
        return fullData;
    }

    public boolean isCompressed() {
        return exportsMedia;
    }

    public boolean needsSaving() {
        return saveBackup || sharer.isSplitOutput();
    }

    public boolean needsFullLoad() {
        return sharer.isEncrypted();
    }

    @SuppressLint("StaticFieldLeak")
    public void startExport() {
        AppLog.logInfoForced("start", false);
        // The backup list and cancel flag are reset for each run; the task is posted to the main
        // looper because AsyncTask.execute must be called from the main thread.
        extraFiles = new ArrayList<>();
        cancelled = false;
        exportTask = new ExportTask(this);
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                exportTask.execute();
            }
        });
    }

    public void setFilter(ExportFilter filter) {
        this.exportFilter = filter;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    //throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable escape as-is; the RuntimeException return
        // type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
