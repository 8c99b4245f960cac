/*
 * Exports a conversation's messages as one or more HTML pages rendered from Chunk templates,
 * optionally saving attachments and restore data and packing everything into a zip, then shares
 * the results and can later read restore data back from such a zip or page. generateFiles calls
 * writeHtmlPage once per page and records every written file in htmlFiles. In ZIP mode those files
 * go into an archive that becomes the only result; otherwise htmlFiles itself becomes resultFiles.
 * The cancelled flag set by cancel is checked between pages, messages and zip steps, and when it
 * is seen, everything produced so far is deleted. showPrintDialog and shareFiles depend on
 * resultFiles from an earlier generateFiles; readRestoreData and openRestoreEntry depend on
 * setContextAndFile, and on setPassword when the archive is encrypted.
 */
package com.weltenix.smsshare2.sharer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weltenix.common.res.Drawables;
import com.weltenix.common.res.Strings;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.HtmlUtils;
import com.weltenix.smsshare2.util.Settings;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HTMLSharer implements Sharer, RestorableSharer {
    /**
     * ONLY_TEXT leaves attachments out, PREVIEWS renders them inline through toHtml without saving
     * a file, and ZIP saves them into a folder beside the pages and archives everything.
     */
    private final AttachmentsMethod attachmentsMethod;
    /**
     * In ZIP mode restore data is written as a separate restore.json inside the archive; in the
     * other modes it is embedded in each page as the restoreData template value.
     */
    private final boolean includeRestoreData;

    public enum AttachmentsMethod {
        ONLY_TEXT,
        PREVIEWS,
        ZIP
    }

    /**
     * Reset at the start of every generateFiles and polled at each checkpoint there and per
     * message in writeHtmlPage.
     */
    private boolean cancelled;
    /**
     * Files offered for sharing: the zip alone in ZIP mode, otherwise the very same list object as
     * htmlFiles.
     */
    private List<File> resultFiles = new ArrayList<>();
    /**
     * Every file produced during a run: pages, saved attachments, the attachment folder and
     * restore.json; used both to pick what is zipped and for cleanup.
     */
    private List<File> htmlFiles = new ArrayList<>();
    private ProgressListener progressListener;
    /**
     * Only set while the attachment folder is compressed on a background thread, so cancel can
     * stop that task.
     */
    private ProgressMonitor progressMonitor;
    private Context context;
    private File sourceFile;
    /**
     * Used only when reading restore data back from an encrypted zip.
     */
    private String password;

    public HTMLSharer(AttachmentsMethod attachmentsMethod, boolean includeRestoreData) {
        this.attachmentsMethod = attachmentsMethod;
        this.includeRestoreData = includeRestoreData;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean generateFiles(Conversation conv, List<Message> msgs, Context context)
            throws Throwable {
        // Each run starts from a clean state, so files from a previous run are neither shared
        // again nor deleted by this run's cleanup.
        cancelled = false;
        if (progressListener != null) {
            progressListener.reset();
        }
        Settings settings = Settings.getInstance();
        progressMonitor = null;
        htmlFiles = new ArrayList<>();
        resultFiles = new ArrayList<>();
        File dir = SharerFiles.getOutputDir(context);
        File attachDir = null;
        if (attachmentsMethod == AttachmentsMethod.ZIP) {
            // The folder name is the conversation's file name with an _Attachments suffix; the
            // folder itself is only created by writeHtmlPage once an attachment is actually saved.
            attachDir = new File(dir, SharerFiles.getFileName(context, conv, dir, null, "_Attachments"));
        }
        try {
            File resHtml;
            // Splitting applies only when the count is positive and smaller than the message
            // total; e.g. 250 messages with a count of 100 give pages 1, 2 and 3 holding 100, 100
            // and 50 messages, while 80 messages give one unnumbered page.
            if (settings.htmlSplitting && settings.htmlSplitCount > 0 && settings.htmlSplitCount < msgs.size()) {
                int part = 1;
                for (int i = 0; i < msgs.size(); i += settings.htmlSplitCount) {
                    String resHtmlName = SharerFiles.getFileName(context, conv, dir, "html", "" + part++);
                    resHtml = writeHtmlPage(
                            conv,
                            msgs.subList(i, Math.min(msgs.size(), i + settings.htmlSplitCount)),
                            context, settings, dir, resHtmlName, attachDir);
                    // writeHtmlPage returns null when it noticed cancellation mid-page, so nothing
                    // is recorded and the next check cleans up.
                    if (resHtml != null) {
                        htmlFiles.add(resHtml);
                    }
                    if (cancelled) {
                        deleteFiles(attachDir);
                        return false;
                    }
                }
            } else {
                resHtml = writeHtmlPage(conv, msgs, context, settings, dir,
                        SharerFiles.getFileName(context, conv, dir, "html"), attachDir);
                if (resHtml != null) {
                    htmlFiles.add(resHtml);
                }
                if (cancelled) {
                    deleteFiles(attachDir);
                    return false;
                }
            }

            if (attachmentsMethod == AttachmentsMethod.ZIP) {
                if (includeRestoreData) {
                    // Added to htmlFiles so it is zipped with the pages and deleted on failure
                    // like them.
                    File file = SharerFiles.writeRestoreFile(msgs, dir, "restore.json", true);
                    htmlFiles.add(file);
                }
                String zipPath = SharerFiles.getFileName(context, conv, dir, "zip", null);
                // The zip is recorded in resultFiles before anything is written, so the catch
                // block also removes a partly written archive.
                ZipFile zipFile = new ZipFile(new File(dir, zipPath));
                resultFiles.add(zipFile.getFile());
                ZipParameters params = new ZipParameters();
                // Level 0 stores entries uncompressed; 1 to 5 use deflate from fastest to ultra;
                // any other value leaves the ZipParameters defaults.
                switch (settings.zipLevel) {
                    case 0:
                        params.setCompressionMethod(Zip4jConstants.COMP_STORE);
                        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                        break;
                    case 1:
                        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
                        break;
                    case 2:
                        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FAST);
                        break;
                    case 3:
                        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                        break;
                    case 4:
                        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_MAXIMUM);
                        break;
                    case 5:
                        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
                        break;
                }
                // Encryption is enabled only when the option is on and the password is non-empty;
                // every entry is then encrypted with AES-256.
                if (settings.zipUsePassword && !TextUtils.isEmpty(settings.zipPassword)) {
                    params.setPassword(settings.zipPassword);
                    params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                    params.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                    params.setEncryptFiles(true);
                }

                for (File f : htmlFiles) {
                    // Only plain files lying directly in the output dir are added here, i.e. the
                    // pages and restore.json; the attachment folder and the files saved inside it
                    // are added through addFolder below.
                    if (!f.isDirectory() && f.getParentFile().getAbsolutePath().equals(dir.getAbsolutePath())) {
                        zipFile.addFile(f, params);
                        if (cancelled) {
                            deleteFiles(attachDir);
                            return false;
                        }
                    }
                }
                zipFile.setComment(context.getString(Strings.signature));

                // The folder exists only if at least one attachment was saved during page writing.
                if (attachDir.exists()) {
                    progressListener.setMessage(context.getString(Strings.progress_compressing_attachments));
                    // Running in a thread lets this loop poll the monitor every 500 ms, forward
                    // the percentage, and lets cancel abort the task through progressMonitor.
                    zipFile.setRunInThread(true);
                    zipFile.addFolder(attachDir, params);
                    progressMonitor = zipFile.getProgressMonitor();
                    progressListener.setRange(0, 100);
                    while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
                        Thread.sleep(500);
                        if (!cancelled) {
                            progressListener.setProgress(progressMonitor.getPercentDone());
                        }
                    }
                    // After a cancel the loop exits once the monitor leaves the busy state, and
                    // the partial output is then removed.
                    if (cancelled) {
                        deleteFiles(attachDir);
                        return false;
                    }
                    progressListener.reset();
                    // A failure on the background thread does not propagate by itself, so the
                    // monitor's exception, or a generic one, is thrown here to reach the catch
                    // block.
                    if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                        if (progressMonitor.getException() != null) {
                            throw progressMonitor.getException();
                        } else {
                            throw new Exception("Zip Error");
                        }
                    }
                    // Returns the ZipFile to synchronous mode once the threaded task has finished.
                    zipFile.setRunInThread(false);
                }
            } else {
                // Without zipping, the pages themselves are the shared files and both fields now
                // refer to one list.
                resultFiles = htmlFiles;
            }

            return true;
        } catch (Throwable e) {
            for (File f : htmlFiles) {
                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
            for (File f : resultFiles) {
                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
            throw e;
        }
    }

    /**
     * Used on cancellation: removes all recorded output, then empties both lists so getResultFiles
     * and getHtmlFiles report nothing for the cancelled run.
     */
    private void deleteFiles(File attachDir) {
        //delete result files
        for (File f : htmlFiles) {
            if (f.exists()) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
        for (File f : resultFiles) {
            if (f.exists()) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
        if (attachDir != null && attachDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            attachDir.delete();
        }
        this.htmlFiles.clear();
        this.resultFiles.clear();
    }

    /**
     * Builds one template data map per message, plus day headers when dates are not shown with
     * each message, fills page-wide values such as colors, sizes and embedded images, and renders
     * the page in UTF-8 to dir/resHtmlName. Returns the file, or null if cancelled while looping
     * over messages. Saved attachments and their folder are appended to htmlFiles as a side
     * effect.
     */
    protected File writeHtmlPage(Conversation conv, List<Message> msgs, Context context,
                                 Settings settings, File dir, String resHtmlName,
                                 @Nullable File attachDir) throws IOException {
        File resHtml = new File(dir, resHtmlName);
        AndroidTemplates templates = new AndroidTemplates(context, "html");
        Theme themeEmails = new Theme(templates);
        String lastDate = "";
        // Maps each non-null contact's address to its position among the non-null contacts, so a
        // message can point to its sender's avatar by index.
        Map<String, Integer> abNames = new HashMap<>();
        if (settings.showIcons) {
            int i = 0;
            for (Contact ab : conv.contacts) {
                if (ab != null) {
                    abNames.put(ab.address, i);
                    i++;
                }
            }
        }

        String dFormat = settings.dateFormat;
        SimpleDateFormat sdf = new SimpleDateFormat(dFormat);
        String timeFormat = settings.use24Format ? "HH:mm" : "h:mm a";
        Map<String, Object> data;
        String dateFormat;
        SimpleDateFormat dtf = new SimpleDateFormat(timeFormat);
        // With dates shown beside each message, each time stamp uses the date pattern plus the
        // time pattern and day headers are skipped; e.g. a date pattern dd.MM.yyyy with 24-hour
        // time yields dd.MM.yyyy HH:mm.
        if (settings.showDatesWithMessages) {
            dateFormat = dFormat + " " + timeFormat;
            dtf = new SimpleDateFormat(dateFormat);
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (Message msg : msgs) {
            if (cancelled) {
                return null;
            }
            String date = sdf.format(msg.date);
            // A header entry precedes the first message of each new formatted day; e.g. messages
            // spread over two days produce two headers, each placed before that day's first
            // message.
            if (!settings.showDatesWithMessages && !date.equals(lastDate)) {
                data = new HashMap<>();
                data.put("header", date);
                data.put("type", "header");
                dataList.add(data);
                lastDate = date;
            }
            data = new HashMap<>();
            // The type value sent or res selects the bubble style and side in the template.
            data.put("type", (msg.sent) ? "sent" : "res");
            data.put("title", msg.getTitle());
            if (msg.contact != null) {
                // resImageIndex stays null when the address is not in abNames, for example
                // whenever icons are off and the map is empty.
                data.put("resImageIndex", abNames.get(msg.contact.address));
            }
            data.put("showIcons", settings.showIcons);
            // Body and subject go through escapeHtml before being placed in the page.
            data.put("message", HtmlUtils.escapeHtml(msg.body));
            if (!TextUtils.isEmpty(msg.subject)) {
                data.put("subject", HtmlUtils.escapeHtml(msg.subject));

            }
            // Only FAILED and QUEUED messages get a localized status label.
            if (msg.type == Message.MessageType.FAILED) {
                data.put("status", context.getString(Strings.failed));
            }
            if (msg.type == Message.MessageType.QUEUED) {
                data.put("status", context.getString(Strings.queued));
            }
            data.put("time", dtf.format(msg.date));
            if (msg.attachments != null && !msg.attachments.isEmpty()
                    && attachmentsMethod != AttachmentsMethod.ONLY_TEXT) {
                List<Map<String, String>> attaches = new ArrayList<>();
                for (Attachment attach : msg.attachments) {
                    // Attachment links use the background color of the message's own side.
                    int linkColor = (msg.sent) ? settings.sentBackColor : settings.resBackColor;
                    File aFile = null;
                    // Files are saved only when attachDir is given, which is only in ZIP mode;
                    // mkdirs runs per attachment and simply returns false once the folder exists.
                    if (attachDir != null) {
                        //noinspection ResultOfMethodCallIgnored
                        attachDir.mkdirs();
                        aFile = attach.saveTo(attachDir);
                    }
                    String aFileName = null;
                    if (aFile != null) {
                        // The link is relative to the page, e.g. Chat_Attachments/photo.jpg,
                        // because pages and folder share the output dir.
                        aFileName = attachDir.getName() + "/" + aFile.getName();
                        htmlFiles.add(aFile);
                        // The folder is recorded once; the zip loop skips it as a directory, but
                        // cleanup still sees it.
                        if (!htmlFiles.contains(attachDir)) {
                            htmlFiles.add(attachDir);
                        }
                    }
                    String html = attach.toHtml(settings.htmlWidth, settings.maxImageHeight, linkColor,
                            settings.shouldShrinkHTMLPhotos, aFileName);
                    // Attachments whose toHtml result is empty are left out of the list.
                    if (!TextUtils.isEmpty(html)) {
                        Map<String, String> adata = new HashMap<>();
                        adata.put("html", html);
                        attaches.add(adata);
                    }
                }
                data.put("attachments", attaches);
            }
            // In ONLY_TEXT mode a message with an empty body is dropped entirely; the other modes
            // keep it so its attachments can still appear.
            if (!TextUtils.isEmpty(msg.body) ||
                    attachmentsMethod != AttachmentsMethod.ONLY_TEXT) {
                dataList.add(data);
            }
        }
        String pageTitle = joinContactNames(conv);
        Chunk chunk = themeEmails.makeChunk("html_template#page");
        // res counts sent messages and recv the rest, over all of msgs including dropped ones;
        // e.g. 10 messages with 4 sent give total 10, res 4, recv 6.
        if (settings.showMessagesCount) {
            int res = 0, recv = 0, total = msgs.size();
            for (Message msg : msgs) {
                if (msg.sent) {
                    res++;
                } else {
                    recv++;
                }
            }
            chunk.set("messagesCounter", context.getString(Strings.messages_counter, total, res, recv));
        }
        chunk.set("data", dataList);
        chunk.set("sent_on_left", settings.sentOnLeft);
        if (!TextUtils.isEmpty(settings.fontPath)) {
            // The font file is embedded as a data URI whose type is its extension, e.g. a path
            // ending in .ttf gives data:font/ttf;base64, followed by the encoded bytes.
            String fontBase64 = HtmlUtils.encodeFileBase64(context, settings.fontPath);
            chunk.set("font", "data:font/"
                    + FileUtils.getExtension(settings.fontPath) + ";base64,"
                    + fontBase64);
        }
        chunk.set("margin", 80);
        chunk.set("pageTitle", pageTitle);
        chunk.set("appLink", context.getString(Strings.app_link));
        chunk.set("pageFooter", context.getString(Strings.signature));
        chunk.set("pageHeader", context.getString(Strings.header, settings.myName, pageTitle));
        // textSize is a percentage of base sizes 14 and 12; e.g. 150 gives a message font of 21
        // and a time font of 18.
        int fsize = Math.round(settings.textSize * 14.0F / 100.0F);
        chunk.set("fontSize", fsize);
        fsize = Math.round(settings.textSize * 12.0F / 100.0F);
        chunk.set("timeFontSize", fsize);
        chunk.set("sent_back", BitmapUtils.toColorString(settings.sentBackColor));
        chunk.set("sent_text", BitmapUtils.toColorString(settings.sentContentColor));
        chunk.set("sent_title", BitmapUtils.toColorString(settings.sentTitleColor));
        chunk.set("res_back", BitmapUtils.toColorString(settings.resBackColor));
        chunk.set("res_text", BitmapUtils.toColorString(settings.resContentColor));
        chunk.set("res_title", BitmapUtils.toColorString(settings.resTitleColor));
        chunk.set("back", BitmapUtils.toColorString(settings.backgroundColor));
        chunk.set("headerColor", BitmapUtils.toColorString(settings.headerColor));
        String backStr;
        Bitmap backImage;
        // Without an image, a bitmap of the background color is embedded; with one, its size is
        // scaled by htmlWidth over the screen's shorter side, e.g. a 300x200 image on a 400 px
        // screen with an 800 wide page becomes 600x400.
        if (settings.backgroundImage == null) {
            backImage = BitmapUtils.createColorBitmap(settings.backgroundColor);
        } else {
            backImage = settings.backgroundImage;
            float bw = backImage.getWidth();
            float bh = backImage.getHeight();
            DisplayMetrics displayMetrics = context.getResources().getSystem().getDisplayMetrics();
            int minDimension = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
            float sf = (float) settings.htmlWidth / minDimension;
            int constrainedWidth = Math.round(bw * sf);
            int constrainedHeight = Math.round(bh * sf);
            chunk.set("back_w", constrainedWidth);
            chunk.set("back_h", constrainedHeight);
        }
        backStr = BitmapUtils.toBase64(backImage);
        chunk.set("back_img", "data:image/png;base64," + backStr);
        int iconSize = 0;
        if (settings.showIcons) {
            // iconsSize is a percentage of 35; e.g. 100 gives 35 and a radius of ceil(17.5) = 18,
            // half the size rounded up.
            iconSize = (int) (Settings.getInstance().iconsSize / 100f * 35.0F);
            chunk.put("avatarSize", iconSize);
            chunk.put("avatarRadius", Math.ceil(iconSize / 2d));
            int i = 0;
            List<Map<String, String>> resImages = new ArrayList<>();
            // One avatar per contact entry, including null ones, which get the default contact
            // picture through createAvatarDataUri.
            for (Contact ab : conv.contacts) {
                Map<String, String> image = new HashMap<>();
                image.put("resImageIndex", "" + i);
                image.put("resImage", createAvatarDataUri(context, ab, iconSize));
                resImages.add(image);
                i++;
            }
            chunk.set("resImages", resImages);
            Bitmap ownAvatar;
            // Only the resized copy is recycled after encoding; the stored photo or decoded
            // drawable is passed in and kept as is.
            if (settings.myPhoto != null) {
                ownAvatar = BitmapUtils.resize(settings.myPhoto, iconSize, iconSize, false);
                chunk.set("myImage", "data:image/png;base64," + BitmapUtils.toBase64(ownAvatar));
                ownAvatar.recycle();
            } else {
                Bitmap contact = BitmapFactory.decodeResource(context.getResources(), Drawables.contact);
                ownAvatar = BitmapUtils.resize(contact, iconSize, iconSize, true);
                chunk.set("myImage", "data:image/png;base64," + BitmapUtils.toBase64(ownAvatar));
                ownAvatar.recycle();
            }
        }
        // Message width is the page width minus two 40 px margins, the avatar size and 30; e.g.
        // 800 with 35 px icons gives 800 - 80 - 35 - 30 = 655.
        int dataWidth = settings.htmlWidth - (2 * 40) - iconSize - 30;
        chunk.set("dataWidth", dataWidth);
        chunk.set("contentWidth", settings.htmlWidth);
        // Embedded in the page only outside ZIP mode; readRestoreData later reads it from the
        // element with id restore_data.
        if (includeRestoreData && attachmentsMethod != AttachmentsMethod.ZIP) {
            chunk.set("restoreData", SharerFiles.getRestoreJson(msgs, true));
        }

        try {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            //noinspection ResultOfMethodCallIgnored
            resHtml.createNewFile();
            Writer writer;
            // StandardCharsets needs API 19, so older devices look up UTF-8 by name; both write
            // the same encoding.
            if (Build.VERSION.SDK_INT >= 19) {
                writer = new OutputStreamWriter(new FileOutputStream(resHtml), StandardCharsets.UTF_8);
            } else {
                writer = new OutputStreamWriter(new FileOutputStream(resHtml), Charset.forName("UTF-8"));
            }
            chunk.render(writer);
            writer.close();
            return new File(dir, resHtmlName);
        } catch (Exception e) {
            // The error is logged and rethrown, so generateFiles' catch block removes what was
            // already written.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses the default contact drawable when the contact or its photo is missing; either way only
     * the resized copy is recycled after it has been encoded to a PNG data URI.
     */
    private String createAvatarDataUri(Context context, Contact ab, int iconSize) {
        Bitmap image;
        String path;
        if (ab == null || ab.photo == null) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), Drawables.contact);
            image = BitmapUtils.resize(b, iconSize, iconSize, true);
            path = "data:image/png;base64," + BitmapUtils.toBase64(image);
            image.recycle();
        } else {
            image = BitmapUtils.resize(ab.photo, iconSize, iconSize, false);
            path = "data:image/png;base64," + BitmapUtils.toBase64(image);
            image.recycle();
        }
        return path;
    }

    @Override
    public boolean showPrintDialog(final Conversation conv, final Context context) {
        // Showing a dialog needs a live context, so null, finishing or destroyed activities make
        // this return false without sharing.
        if (!isContextUsable(context)) {
            return false;
        }

        // Files are shared right away and again when the dialog is dismissed, which also happens
        // through the OK button since it cancels the dialog.
        if (resultFiles.size() > 0) {
            shareFiles(conv, context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Strings.print_html_message);
            builder.setCancelable(true);
            builder.setPositiveButton(Strings.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shareFiles(conv, context);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        } else {
            return false;
        }
    }

    private boolean isContextUsable(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed is consulted only on API 18 and above.
            if (Build.VERSION.SDK_INT >= 18 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    private void shareFiles(Conversation conv, Context context) {
        if (resultFiles == null || resultFiles.size() == 0)
            return;

        String action;
        Bundle bundle = new Bundle();
        // One file goes out with ACTION_SEND and a single stream Uri; two or more with
        // ACTION_SEND_MULTIPLE and a Uri list, all as file Uris.
        if (resultFiles.size() == 1) {
            action = Intent.ACTION_SEND;
            Uri uri = Uri.fromFile(resultFiles.get(0));
            bundle.putParcelable(Intent.EXTRA_STREAM, uri);
        } else {
            action = Intent.ACTION_SEND_MULTIPLE;
            ArrayList<Uri> uris = new ArrayList<>();
            for (File f : resultFiles) {
                Uri uri = Uri.fromFile(f);
                uris.add(uri);
            }
            bundle.putParcelableArrayList(Intent.EXTRA_STREAM, uris);
        }
        String topics = joinContactNames(conv);
        Settings settings = Settings.getInstance();
        // The subject uses the same header string as the page header, built from the user's name
        // and the joined contact names.
        bundle.putString(Intent.EXTRA_SUBJECT, context.getString(Strings.header, settings.myName, topics));
        bundle.putString(Intent.EXTRA_TEXT, context.getString(Strings.print_html_message) + "\n\n" + context.getString(Strings.signature));
        SharerFiles.share(context, action, "application/html", bundle);
    }

    @Override
    public String[] getRequiredPermissions() {
        // Output files are written to the sharer output directory, for which this permission is
        // requested.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {
        // Progress is only reported while compressing attachments in ZIP mode; false tells the
        // caller the listener was not kept.
        if (attachmentsMethod == AttachmentsMethod.ZIP) {
            this.progressListener = listener;
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        // Stops a running zip task at once; the flag is picked up at the next checkpoint in
        // generateFiles or writeHtmlPage.
        if (progressMonitor != null) {
            progressMonitor.cancelAllTasks();
        }
        cancelled = true;
    }

    @Override
    public List<File> getResultFiles() {
        return resultFiles;
    }

    @Override
    public List<File> getHtmlFiles() {
        return htmlFiles;
    }

    private String joinContactNames(Conversation conv) {
        // The array is sized for all contacts; null contacts are skipped and their slots are
        // filled from the front.
        String[] names = new String[conv.contacts.size()];
        int i = 0;
        for (Contact contact : conv.contacts) {
            if (contact != null) {
                names[i++] = contact.getName();
            }
        }
        return TextUtils.join(", ", names);
    }

    @Override
    public void setContextAndFile(Context context, File file) {
        // Must be called before readRestoreData or openRestoreEntry, which both read these fields.
        this.context = context;
        this.sourceFile = file;
    }

    @Override
    public JSONArray readRestoreData() throws Exception {
        // The source type is chosen by extension, compared case-sensitively: zip reads the
        // restore.json entry, html reads an embedded element, and anything else returns null.
        String ext = FileUtils.getExtension(sourceFile.getName());
        if (ext.equals("zip")) {
            ZipFile zipFile = new ZipFile(sourceFile);
            if (zipFile.isEncrypted()) {
                // An encrypted archive without a password fails before any extraction with a
                // WRONG_PASSWORD ZipException.
                if (TextUtils.isEmpty(password)) {
                    throw new ZipException("WRONG_PASSWORD", 5);
                } else {
                    zipFile.setPassword(password);
                }
            }
            FileHeader restoreEntry = null;
            // Takes the first entry named exactly restore.json, i.e. at the archive root where
            // generateFiles writes it.
            for (FileHeader entry : (List<FileHeader>) zipFile.getFileHeaders()) {
                if (entry.getFileName().equals("restore.json")) {
                    restoreEntry = entry;
                    break;
                }
            }
            if (restoreEntry == null) {
                throw new Exception("RESTORE_FILE_NOT_FOUND");
            }

            // The entry is extracted into the cache dir; any copy left from an earlier restore is
            // deleted first, so the text read next comes from this extraction.
            String jsonFilePath = context.getCacheDir().getPath() + System.getProperty("file" +
                    ".separator") + restoreEntry.getFileName();
            File file = new File(jsonFilePath);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            zipFile.extractFile(restoreEntry, context.getCacheDir().getPath());
            String json = FileUtils.readText(context, file);
            return new JSONArray(json);
        } else if (ext.equals("html")) {
            // The page is parsed as UTF-8 and the whole text of the restore_data element is read
            // as a JSON array.
            Document doc = Jsoup.parse(sourceFile, "UTF-8");
            Element restoreElem = doc.getElementById("restore_data");
            String json = restoreElem.text();
            return new JSONArray(json);
        }
        return null;
    }

    @Override
    public InputStream openRestoreEntry(String path) {
        //zip
        String ext = FileUtils.getExtension(sourceFile.getName());
        if (ext.equals("zip")) {
            try {
                ZipFile zipFile = new ZipFile(sourceFile);
                // Unlike readRestoreData, a missing password is not rejected here; any failure is
                // printed and null is returned.
                if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
                    zipFile.setPassword(password);
                }
                FileHeader contrHeader = null;
                for (FileHeader entry : (List<FileHeader>) zipFile.getFileHeaders()) {
                    // Entries are matched by suffix, so a bare file name also finds a file stored
                    // under the attachments folder; the first match wins.
                    if (entry.getFileName().endsWith(path)) {
                        contrHeader = entry;
                        break;
                    }
                }
                if (contrHeader != null) {
                    return zipFile.getInputStream(contrHeader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public boolean canPrint() {
        return true;
    }
}
