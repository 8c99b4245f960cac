/*
 * Builds a .docx file, which is a zip package, from one conversation's messages, writing straight
 * into a zip4j ZipOutputStream. exportMessages runs a fixed sequence of steps: bundled default
 * parts, profile pictures, attachment previews, background, fonts, header, footer, the main
 * document, and finally the relationship files that tie them together. Every image and hyperlink
 * takes an rId from one shared counter and is recorded in a map, and addDocumentRels later turns
 * those maps into word/_rels/document.xml.rels. Each XML part is rendered from a Chunk template
 * after its parameters are XML-escaped. The cancel flag is checked between steps and inside the
 * loops; a cancelled export still reports its partly written file.
 */
package app.export;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.ids.ColorRes;
import app.ids.DrawableRes;
import app.ids.StringRes;
import app.document.DocumentFiles;
import app.sharing.ProgressListener;
import app.sharing.Exporter;
import app.sharing.ShareTask;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

/**
 * Callers must call setPreferences and setProgressListener before exportMessages, because prefs
 * and progress are used without null checks. The maps, the counter and the rIds are filled in the
 * course of one exportMessages call and read back at its end.
 */
public class DocxExporter implements ShareTask {
    private PreferencesHelper prefs;
    private ProgressListener progress;
    /**
     * These are floats so that doneWork / totalWork gives a fraction between 0 and 1 for
     * onProgress instead of an integer quotient.
     */
    private float doneWork, totalWork;
    /**
     * Collects the output .docx, the attachments directory and each saved attachment from every
     * call, and getFiles hands back this same list.
     */
    private final List<DocumentFile> files = new ArrayList<>();
    private final boolean saveAttachments;
    /**
     * Source of every "rIdN" in document.xml.rels, via nextRelId; exportMessages resets it to 1
     * for each package.
     */
    private int nextRelIndex = 1;

    /**
     * Maps a relationship id to its image path relative to word/, for example "rId3" to
     * "media/profile_0.png".
     */
    private Map<String, String> mediaRids = new HashMap<>();
    /**
     * Maps a relationship id to the relative path of a saved attachment file; addDocumentRels
     * writes these as external hyperlinks.
     */
    private Map<String, String> linkRids = new HashMap<>();
    /**
     * Maps a contact key to the rId of that contact's round profile image, so received messages
     * can point at the sender's picture.
     */
    private Map<String, String> contactRids = new HashMap<>();
    /**
     * Sanitized file names already written under word/media/, which tryUniqueName checks to avoid
     * overwriting an entry.
     */
    private Set<String> usedMediaNames = new HashSet<>();
    /**
     * Keyed by attachment id. addAttachments fills it and addMessages reads it, so addAttachments
     * must run first for the same messages.
     */
    private Map<String, AttachmentInfo> attachmentInfos = new HashMap<>();

    /**
     * Reserved as the first two ids, rId1 and rId2, in exportMessages, and shared by the header
     * and footer templates, document.xml and the rels file.
     */
    private String headerRid;
    private String footerRid;
    private String profileMeRid;
    private String fontName;
    private String backPhotoRid;
    /**
     * Set by cancel(). It is polled between export steps and for each attachment and message, so
     * stopping is never immediate.
     */
    private boolean cancelled = false;

    public DocxExporter(boolean saveAttachments) {
        this.saveAttachments = saveAttachments;
    }

    /**
     * Renders a preview bitmap for each attachment, stores it under word/media/ and records its
     * rId and scaled size in attachmentInfos for addMessages. It reports one progress unit per
     * attachment and stops at the next attachment once cancelled.
     */
    private void addAttachments(List<Message> messages, ZipOutputStream zipStream) {
        PreferencesHelper p = prefs;

        for (Message message : messages) {
            for (Attachment attachment : message.attachments) {
                if (cancelled) {
                    return;
                }

                // The preview is drawn over the bubble colour of its direction, sent or received.
                int backColor = message.isOut ? p.sentBackColor : p.resBackColor;
                // Preview width is the content width less 80, which is also the value
                // getOutputType returns.
                int width = contentWidth(p) - (80);

                Bitmap bmp = attachment.getPreview(width, p.maxImageHeight,
                        backColor, true, prefs);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                int quality = 100;
                // By default previews are lossless PNG at quality 100. With wordCompressPhotos
                // they become JPEG at photosQuality, and the extension follows the format.
                if (p.wordCompressPhotos) {
                    format = Bitmap.CompressFormat.JPEG;
                    quality = p.photosQuality;
                }
                // Only the extension is replaced here: "IMG 1.jpeg" becomes "IMG 1.png", and
                // writeImage later removes the space and makes the name unique.
                String newName = FileUtils2.getFileNameWithoutExtension(attachment.fileName) + (
                        format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
                String rid = writeImage(bmp, newName, zipStream, format, quality);
                // Width and height are the pixel sizes multiplied by 9600, so a 300×200 preview is
                // stored as 2880000×1920000.
                attachmentInfos.put(attachment.getId(),
                        new AttachmentInfo(rid, bmp.getWidth() * 9600, bmp.getHeight() * 9600,
                                newName));
                bmp.recycle();
                // Pre-increment counts this attachment before the ratio is sent.
                progress.onProgress(++doneWork / totalWork);
            }
        }
    }

    /**
     * Writes one round profile picture for each contact in the group, then one for the user. It
     * fills contactRids and profileMeRid, which addMessages uses when icons are shown.
     */
    private void addProfileImages(Context context, ContactGroup cgroup, ZipOutputStream zipStream) {
        PreferencesHelper p = prefs;
        // Twice the displayed icon size. iconsSize 100 gives (int)(60) * 2 = 120 pixels.
        int size = (int) (p.iconsSize / 100f * 60) * 2;

        Bitmap bmp;
        // 1. Contact profile images
        int counter = 0;
        for (Contact2 numAddr : cgroup.contacts) {
            bmp = loadContactBitmap(context, numAddr, size);
            // Files are numbered by their position in cgroup.contacts, so file names do not depend
            // on contact keys. The mapping from key to image goes through the rId.
            String fname = "profile_" + counter + ".png";
            String rid = writePng(bmp, fname, zipStream);
            // If two contacts share a key, the later image's rId replaces the earlier one here.
            contactRids.put(numAddr.getKey(), rid);

            bmp.recycle();
            counter++;
        }

        // 2. Own profile image
        if (p.myPhoto != null) {
            // The user's own photo is scaled to the same square size and rounded like contact
            // pictures.
            bmp = BitmapUtils.resize(p.myPhoto, size, size, false);
            bmp = BitmapUtils.makeRound(bmp, true);
        } else {
            // Without a photo, the bundled empty-contact icon is decoded at its resource size and
            // is not rounded.
            bmp = BitmapFactory.decodeResource(context.getResources(), DrawableRes.empty_contact_icon);
        }

        // Written as "profile_me.png", or a numbered variant if that name is already taken.
        String rid = writePng(bmp, "profile_me.png", zipStream);
        bmp.recycle();
        profileMeRid = rid;
    }

    /**
     * Returns false and does nothing while not cancelled. When cancelled, it adds the partly
     * written output file to files if that file exists and returns true, so the caller can return
     * false at once.
     */
    private boolean finishIfCancelled(DocumentFile outDir, String fileName) {
        if (!cancelled)
            return false;

        DocumentFile df = outDir.findFile(fileName);
        if (df.exists()) {
            files.add(df);
        }
        return true;
    }

    /**
     * Writes the package-level _rels/.rels with fixed ids rId1 to rId3. These ids belong to a
     * different rels part from document.xml.rels, so they do not clash with the shared counter.
     */
    private void addRootRels(Context context, ZipOutputStream zipStream) {
        Map<String, Object> params = new HashMap<>();
        List<Object> rels = new ArrayList<>();

        rels.add(relationship("rId3",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
                "word/document.xml"));
        rels.add(relationship("rId2",
                "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties",
                "docProps/core.xml"));
        rels.add(relationship("rId1",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties",
                "docProps/app.xml"));

        params.put("rels", rels);
        writeTemplate(context, "rel#page", params, "_rels/.rels", zipStream);
    }

    /**
     * A directory is stored as an empty entry whose name ends in "/"; "word/_rels" becomes
     * "word/_rels/".
     */
    private void addFolderEntry(ZipOutputStream zipStream, String folderName) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(folderName + "/");
        zipStream.putNextEntry(parameters);
        zipStream.closeEntry();
    }

    /**
     * Must run after every writeImage and addHyperlink call, because it only lists ids already
     * placed in mediaRids and linkRids. HashMap iteration gives no fixed order, and each
     * relationship is matched by its id, not by its position.
     */
    private void addDocumentRels(Context context, ZipOutputStream zipStream) {
        Map<String, Object> params = new HashMap<>();
        List<Object> rels = new ArrayList<>();

        // add media (images)
        for (String rid : mediaRids.keySet()) {
            rels.add(relationship(rid,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image",
                    mediaRids.get(rid)));
        }

        // add hyperlinks
        for (String rid : linkRids.keySet()) {
            // Hyperlinks are the only relationships marked external; their path is a file path
            // relative to the output directory, not a part inside the zip.
            rels.add(relationshipWithExternal(rid,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                    linkRids.get(rid), true));
        }

        // Header and footer reuse the ids reserved at the start, which the templates already
        // received.
        rels.add(relationship(headerRid,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header",
                "header.xml"));
        rels.add(relationship(footerRid,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer",
                "footer.xml"));

        // The remaining parts take fresh ids after all images and links. With three images and no
        // links, images are rId3 to rId5, endnotes is rId6 and webSettings is rId12.
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes",
                "endnotes.xml"));
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable",
                "fontTable.xml"));
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes",
                "footnotes.xml"));
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles",
                "styles.xml"));
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
                "theme/theme.xml"));
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings",
                "settings.xml"));
        rels.add(relationship(nextRelId(),
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/webSettings",
                "webSettings.xml"));

        params.put("rels", rels);
        writeTemplate(context, "rel#page", params, "word/_rels/document.xml.rels", zipStream);
    }

    /**
     * Builds an internal relationship, with no "external" key.
     */
    private Map relationship(String rid, String type, String path) {
        return relationshipWithExternal(rid, type, path, false);
    }

    /**
     * Returns the map of rid, type and path the rel template reads; "external" is added only when
     * the flag is true.
     */
    private Map relationshipWithExternal(String rid, String type, String path, boolean external) {
        Map rel = new HashMap();
        rel.put("rid", rid);
        rel.put("type", type);
        rel.put("path", path);

        if (external) {
            rel.put("external", "true");
        }
        return rel;
    }

    @Override
    public boolean setProgressListener(ProgressListener listener) {
        // Always accepts the listener; exportMessages calls it without a null check.
        progress = listener;
        return true;
    }

    /**
     * Builds a new list. Strings are escaped, maps are escaped in place and added, and the
     * elements of a nested list are added one level flatter without being escaped. A null list
     * gives an empty list.
     */
    private List escapeList(List values) {
        List safeList = new ArrayList();
        if (values != null) {
            for (Object val : values) {
                if (val instanceof String) {
                    safeList.add(escapeXml(val.toString()));
                } else if (val instanceof List) {
                    safeList.addAll((List) val);
                } else {
                    if (val instanceof Map) {
                        escapeMap((Map<String, Object>) val);
                    }
                    safeList.add(val);
                }
            }
        }
        return safeList;
    }

    /**
     * Escapes in place, so a map passed through twice has its strings escaped twice ("&" becomes
     * "&amp;amp;"). Integers, booleans and other non-string values are left as they are. Replacing
     * values of existing keys is not a structural change, so the keySet loop is not disturbed.
     */
    private void escapeMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof String) {
                map.put(key, escapeXml(value.toString()));
            }
            if (value instanceof List) {
                map.put(key, escapeList((List) value));
            }
        }
    }

    private String escapeXml(String value) {
        // "&" goes first so the entities added by later replacements are not escaped again. "a<b &
        // c" becomes "a&lt;b &amp; c".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Starts with the name itself as the first candidate, then tries numbered variants.
     */
    private String uniqueMediaName(String name) {
        return tryUniqueName(name, name, 1);
    }

    /**
     * Each retry is built from originalName, so counters are not stacked: if "a.png" and
     * "a(1).png" are taken, the result is "a(2).png", not "a(1)(1).png".
     */
    private String tryUniqueName(String newName, String originalName, int counter) {
        if (usedMediaNames.contains(newName)) {
            return tryUniqueName(
                    FileUtils2.getFileNameWithoutExtension(originalName) + '(' + counter + ')' + '.'
                            + FileUtils2.getExtensionFromName(originalName),
                    originalName, counter + 1);
        }
        return newName;
    }

    /**
     * Content width in pixels, multiplied by 9525 and by the constant factor. A content width of
     * 480 gives about 4268920.
     */
    private static int bubbleWidth(PreferencesHelper p) {
        return (int) (contentWidth(p) * 9525 * 0.9337097f);
    }

    /**
     * Page width minus both margins minus one profile-icon column. pageWidth 600, pageMargin 5 and
     * iconsSize 100 give 600 - 30*2 - 60 = 480.
     */
    private static int contentWidth(PreferencesHelper p) {
        int profileImageSize = (int) (p.iconsSize / 100f * 60);
        int pageWidth = p.pageWidth;
        return pageWidth - (int) ((float) pageWidth * p.pageMargin / 100f) * 2 - profileImageSize;
    }

    /**
     * Scales 22 by the textSize percentage and rounds: 100 gives 22 and 150 gives 33.
     */
    private static int fontSize(PreferencesHelper p) {
        return Math.round(p.textSize * 22f / 100f);
    }

    /**
     * Post-increment: the first call returns "rId1" and leaves the index at 2.
     */
    private String nextRelId() {
        return "rId" + nextRelIndex++;
    }

    /**
     * With a contact image, that image is resized to size×size. With a contact but no image, its
     * generated avatar is drawn at size×size. With a null contact, the default icon is used at its
     * own resource size. Every case is made round.
     */
    private Bitmap loadContactBitmap(Context context, Contact2 c, int size) {
        Bitmap result = null;
        if (c != null && c.getImage() != null) {
            result = c.getImage();
            result = BitmapUtils.resize(result, size, size, false);
        } else if (c != null) {
            result = BitmapUtils.drawableToBitmap(c.createAvatarDrawable(context), size, size);
        } else {
            // load default avatar icon
            Resources res = context.getResources();
            result = BitmapFactory.decodeResource(res, DrawableRes.empty_contact_icon);
        }
        return BitmapUtils.makeRound(result, true);
    }

    /**
     * Templates take the colour without its leading "#".
     */
    private String colorHex(int color) {
        return BitmapUtils.colorToHex(color).replace("#", "");
    }

    /**
     * Scales alpha 0–255 to 0–100000: 255 gives 100000 and 128 gives 50196.
     */
    private int alphaPercent(int color) {
        return Math.round(Color.alpha(color) / 255f * 100000f);
    }

    /**
     * Reads the level from PreferencesHelper.getInstance(), not from the prefs field. Level 0
     * stores without compression and is the only case that passes the entry size; 1 to 5 deflate
     * from FASTEST to ULTRA. Any other value leaves the ZipParameters defaults.
     */
    private void setCompression(ZipParameters parameters, long fileSize) {
        switch (PreferencesHelper.getInstance().wordCompressionLevel) {
            case 0:
                parameters.setCompressionMethod(CompressionMethod.STORE);
                parameters.setCompressionLevel(CompressionLevel.FASTEST);
                parameters.setEntrySize(fileSize);
                break;
            case 1:
                parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                parameters.setCompressionLevel(CompressionLevel.FASTEST);
                break;
            case 2:
                parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                parameters.setCompressionLevel(CompressionLevel.FAST);
                break;
            case 3:
                parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                parameters.setCompressionLevel(CompressionLevel.NORMAL);
                break;
            case 4:
                parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                parameters.setCompressionLevel(CompressionLevel.MAXIMUM);
                break;
            case 5:
                parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                parameters.setCompressionLevel(CompressionLevel.ULTRA);
                break;
        }
    }

    @SneakyThrows
    private void addAssetDir(Context context, String srcPath, String dest,
                             ZipOutputStream zipStream) {
        // AssetManager.list returns an empty array for a plain file, which is how the recursion
        // tells files from directories.
        String[] list = context.getAssets().list(srcPath);
        if (list.length > 0) {
            // A null dest marks the top call: the source folder itself gets no entry, so its
            // children go to the zip root. "docx/default_files/word/styles.xml" becomes
            // "word/styles.xml".
            if (dest != null) {
                addFolderEntry(zipStream, dest);
            }

            for (String file : list) {
                addAssetDir(context, srcPath + "/" + file,
                        dest == null ? file : dest + "/" + file, zipStream);
            }
        } else {
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(dest);

            InputStream is = context.getAssets().open(srcPath);
            // The entry size comes from available() before any bytes are read.
            setCompression(parameters, is.available());

            zipStream.putNextEntry(parameters);
            copyStream(zipStream, is);
            zipStream.closeEntry();
            is.close();
        }
    }

    private void addAssets(Context context, String srcPath, ZipOutputStream zipStream) {
        addAssetDir(context, srcPath, null, zipStream);
    }

    private void addBackground(PreferencesHelper p, ZipOutputStream zipStream) {
        if (p.backgroundImage != null) {
            // Base width taken from the page width.
            int width = (int) (p.pageWidth * 1.33387096774194f);
            // Scaled by patternSize as a percentage and rounded up. patternSize 50 gives half the
            // base width.
            width = (int) Math.ceil(width * (p.patternSize / 100f));

            Bitmap src = p.backgroundImage;
            src = BitmapUtils.resize(src, width, Integer.MAX_VALUE, false);
            // backPhotoRid is set only when a background image exists. addMessages then passes it
            // and forces a white page colour.
            backPhotoRid = writeImage(src, "backPhoto.jpeg", zipStream,
                    Bitmap.CompressFormat.JPEG, 100);

            src.recycle();
        }
    }

    /**
     * Turns each message into a map for the document template, saves attachment files to outDir
     * when saveAttachments is set, then renders word/document.xml. It needs the rIds made by the
     * earlier steps: contactRids and profileMeRid when icons are shown, attachmentInfos,
     * headerRid, footerRid and backPhotoRid.
     */
    private void addMessages(Context context, PreferencesHelper p, List<Message> messages,
                             ContactGroup cgroup, ZipOutputStream zipStream, DocumentFile outDir) {
        Map<String, Object> parameters = new HashMap<>();
        List<Object> data = new ArrayList<>();
        String oldHeader = "";
        // Formats each message date with the user's pattern; equal strings mark the same group.
        SimpleDateFormat df = new SimpleDateFormat(p.dateFormat);
        DocumentFile attDir = null;

        for (Message m : messages) {
            if (cancelled) {
                return;
            }

            String header = df.format(m.date);
            // When dates are not shown on each message, a header entry is added every time the
            // formatted date changes. Messages on Mon, Mon, Tue give: header Mon, message,
            // message, header Tue, message. A date seen again after a change gets a new header.
            if (!p.showDatesWithMessages && !header.equals(oldHeader)) {
                HashMap<String, Object> obj = new HashMap<>();
                obj.put("header", header);
                obj.put("type", "header");
                data.add(obj);
                oldHeader = header;
            }

            HashMap<String, Object> obj = new HashMap<>();
            obj.put("messageId", m.id);
            // A numeric form of the id, taken from hashCode, next to the id itself.
            obj.put("messageIdNumber", m.id.hashCode());
            obj.put("type", m.isOut ? "sent" : "res");
            obj.put("title", m.getTitle());
            if (p.showIcons) {
                if (!m.isOut) {
                    // Received messages point at the sender's image through contactRids. Sent
                    // messages use the user's own image.
                    obj.put("pimage_rid", contactRids.get(m.recipient.getKey()));
                    obj.put("pimage_filename", "profile_" + m.recipient.getKey() + ".png");
                } else {
                    obj.put("pimage_rid", profileMeRid);
                    obj.put("pimage_filename", "profile_me.png");
                }
            }

            // Text, bubble, bubble alpha and title colours follow the direction of the message.
            if (m.isOut) {
                obj.put("messageColor", colorHex(p.sentContentColor));
                obj.put("backColor", colorHex(p.sentBackColor));
                obj.put("backAlpha", alphaPercent(p.sentBackColor));
                obj.put("titleColor", colorHex(p.sentTitleColor));
            } else {
                obj.put("messageColor", colorHex(p.resContentColor));
                obj.put("backColor", colorHex(p.resBackColor));
                obj.put("backAlpha", alphaPercent(p.resBackColor));
                obj.put("titleColor", colorHex(p.resTitleColor));
            }
            obj.put("fontsize", fontSize(p));
            if (p.showIcons) {
                obj.put("showIcons", p.showIcons);
            }
            obj.put("message", m.text);
            // XOR places a message on the right when exactly one of isOut and sentOnLeft is true.
            // A sent message goes right only when sentOnLeft is false; a received one goes right
            // only when it is true.
            if (m.isOut ^ p.sentOnLeft) {
                obj.put("isRight", true);
            }

            if (!TextUtils.isEmpty(m.subject)) {
                obj.put("subject", SmsShareUtils.linkifyText(m.subject));
            }
            if (!TextUtils.isEmpty(m.subject)) {
                obj.put("subject", m.subject);
            }
            if (!TextUtils.isEmpty(m.link)) {
                obj.put("link", m.link);
            }

            String status = m.getDeliveryReportText(context);
            if (status != null) {
                // A deliveryReport of 5 takes the failed colour. Every other value that has a
                // status text takes the OK colour.
                if (m.deliveryReport == 5) {
                    obj.put("statusColor", BitmapUtils
                            .formatColor(ContextCompat.getColor(context,
                                    ColorRes.delivery_failed_color)));
                } else {
                    obj.put("statusColor", BitmapUtils
                            .formatColor(ContextCompat.getColor(context,
                                    ColorRes.delivery_ok_color)));
                }
                obj.put("status", status);
            }
            // The time string includes the date when dates are shown on each message.
            obj.put("time", SmsShareUtils.formatDateTime(m.date, p.showDatesWithMessages));

            // Each attachment becomes a map of string values with its preview rId, displayed file
            // name and scaled size.
            if (m.attachments != null && !m.attachments.isEmpty()) {
                // Export message attachment (if required)
                List<Map<String, String>> attsObj = new ArrayList<>();
                for (Attachment a : m.attachments) {
                    if (cancelled) {
                        return;
                    }

                    HashMap<String, String> aobj = new HashMap<>();
                    String fname = null;

                    if (saveAttachments) {
                        // The attachments directory is created on the first attachment to be saved
                        // and then shared by the rest of this call.
                        if (attDir == null) {
                            attDir = outDir
                                    .createDirectory(Exporter.getAttachmentsName(context, cgroup, messages,
                                            outDir));
                            files.add(attDir);
                        }
                        // When saving returns null, the entry has no link and shows the preview's
                        // file name.
                        DocumentFile file = a.saveFile(attDir, p);
                        if (file != null) {
                            fname = file.getName();
                            files.add(file);

                            // The link path uses a backslash between the directory and the file
                            // name.
                            String relativePath = attDir.getName() + "\\" + file.getName();
                            String linkId = addHyperlink(relativePath);
                            aobj.put("linkId", linkId);
                        }
                    }

                    // Insert attachment preview
                    AttachmentInfo aNfo = attachmentInfos.get(a.getId());
                    // attachmentInfos holds an entry for this id only if addAttachments processed
                    // the same message list.
                    aobj.put("rid", aNfo.rid);
                    aobj.put("filename", fname == null ? aNfo.fileName : fname);
                    // Dimensions are put in as strings because aobj holds only string values.
                    aobj.put("attachmentWidth", aNfo.width + "");
                    aobj.put("attachmentHeight", aNfo.height + "");
                    attsObj.add(aobj);
                }
                obj.put("attachments", attsObj);
            }

            // hide message if have no text and attachments
            if (!TextUtils.isEmpty(m.text) || (m.attachments != null && m.attachments
                    .size() > 0)) {
                data.add(obj);
            }
        }
        // Rendered only after every message, so a cancel during the loop returns before
        // word/document.xml is written.
        parameters.put("data", data);
        // Icon column width in pixels times 9600: iconsSize 100 gives 60 * 9600 = 576000.
        parameters.put("profile_image_size", (int) (p.iconsSize / 100f * 60) * 9600);
        parameters.put("headerRid", headerRid);
        parameters.put("footerRid", footerRid);

        // Page size and margin are sent multiplied by 20. The margin is a percentage of that
        // scaled width: 600 and 5 percent give 12000 and 600.
        int pageWidth = p.pageWidth * 20;
        parameters.put("docWidth", pageWidth);
        parameters.put("docHeight", p.pageHeight * 20);
        parameters.put("docMargin", (int) ((float) pageWidth * p.pageMargin / 100f));
        // This value is scaled to 9525 per pixel, unlike the icon column in the line above.
        parameters.put("bubbleWidth", bubbleWidth(p));

        if (p.showMMSLinks) {
            parameters.put("showLinks", true);
        }
        parameters.put("headerColor", colorHex(p.headerColor));
        // The counter counts every message in the list, including those left out for having
        // neither text nor attachments.
        if (p.showMessagesCount) {
            int smsNumber = messages.size();
            int sent = 0, res = 0;
            for (Message m : messages) {
                if (m.isOut) {
                    sent++;
                } else {
                    res++;
                }
            }
            parameters.put("messagesCounter", context
                    .getString(StringRes.label_messages_count, smsNumber, sent, res));
        }

        if (!TextUtils.isEmpty(fontName)) {
            parameters.put("fontName", fontName);
        }
        // The same rounding as fontSize(p), written out again here.
        parameters.put("fontSize", Math.round(p.textSize / 100f * 22));

        if (backPhotoRid != null) {
            parameters.put("backPhotoRid", backPhotoRid);
            parameters.put("backColor", "FFFFFF"); // no background color if have photo
        } else {
            parameters.put("backColor", colorHex(p.backgroundColor));
        }
        writeTemplate(context, "document#page", parameters, "word/document.xml", zipStream);
    }

    /**
     * Renders one template with a new loader rooted at the "docx/templates" assets and stores the
     * result as one zip entry. The parameter map is escaped in place, so callers must not pass a
     * map that has already been escaped or that they reuse.
     */
    @SneakyThrows
    private void writeTemplate(Context context, String templateName,
                               Map<String, Object> parameters, String fileName,
                               ZipOutputStream zipStream) {
        AndroidTemplates loader = new AndroidTemplates(context, "docx/templates");
        Theme themes = new Theme(loader);

        Chunk chunk = themes.makeChunk(templateName);
        if (parameters != null) {
            escapeMap(parameters);
            for (String pname : parameters.keySet()) {
                chunk.set(pname, parameters.get(pname));
            }
        }

        ZipParameters zipParams = new ZipParameters();
        zipParams.setFileNameInZip(fileName);

        // The whole part is built in memory as UTF-8, so available() on the byte stream is its
        // exact length.
        ByteArrayInputStream is = new ByteArrayInputStream(chunk.toString()
                .getBytes(StandardCharsets.UTF_8));
        setCompression(zipParams, is.available());
        zipStream.putNextEntry(zipParams);

        copyStream(zipStream, is);
        zipStream.closeEntry();
        is.close();
    }

    @SneakyThrows
    private void addFonts(Context context, PreferencesHelper p, ZipOutputStream zipStream) {
        // When embedding is off, fontName stays null, so the font table, header and footer
        // templates receive null.
        if (p.wordEmbedFonts) {
            // fonts directory
            addFolderEntry(zipStream, "word/fonts");

            // The font is always stored under one fixed entry name, whatever its source.
            ZipParameters zipParams = new ZipParameters();
            zipParams.setFileNameInZip("word/fonts/font.odttf");

            InputStream is;
            // Without a custom font path, the bundled Roboto asset is embedded under the name
            // "Roboto". Otherwise the user's file and stored font name are used.
            if (TextUtils.isEmpty(p.fontPath)) {
                is = context.getAssets().open("roboto_regular.ttf");
                fontName = "Roboto";
            } else {
                is = new FileInputStream(new File(p.fontPath));
                fontName = p.fontName;
            }
            setCompression(zipParams, is.available());
            zipStream.putNextEntry(zipParams);

            copyStream(zipStream, is);
            zipStream.closeEntry();
            is.close();
        }

        // The font table is written either way, since document.xml.rels always names it; only an
        // embedded font needs the table's own rels.
        Map<String, Object> parameters = new HashMap<>();
        // fontName is whatever addFonts just set, or the value left from before.
        parameters.put("fontName", fontName);
        writeTemplate(context, "fonts#fonts_table", parameters, "word/fontTable.xml",
                zipStream);
        if (p.wordEmbedFonts) {
            writeTemplate(context, "fonts#fonts_rel", parameters,
                    "word/_rels/fontTable.xml.rels", zipStream);
        }

    }

    /**
     * Renders word/footer.xml with the social footer text or an empty title, the header colour,
     * the font, and page numbers when wordNumbering is set. It reads fontName, so it runs after
     * addFonts.
     */
    private void addFooter(Context context, PreferencesHelper p, ZipOutputStream zipStream) {
        Map<String, Object> parameters = new HashMap<>();
        if (p.shouldShowFooter()) {
            String footerText = context.getString(StringRes.label_social_footer);

            parameters.put("title", footerText);
        } else {
            parameters.put("title", "");
        }

        parameters.put("headerColor", colorHex(p.headerColor));
        parameters.put("fontName", fontName);
        parameters.put("fontSize", fontSize(p));
        // The pageNumbers key is only added when numbering is on, and is never set to false.
        if (p.wordNumbering) {
            parameters.put("pageNumbers", true);
        }
        writeTemplate(context, "footer#page", parameters, "word/footer.xml", zipStream);
    }

    /**
     * Renders word/header.xml. Unless hideHeader is set, the title combines the user's display
     * name with the group's joined numbers through label_header; otherwise the title is empty.
     */
    private void addHeader(Context context, PreferencesHelper p, ContactGroup cgroup,
                           ZipOutputStream zipStream) {
        Map<String, Object> parameters = new HashMap<>();
        String headerText = cgroup.joinNumbers(true);

        if (!p.hideHeader) {
            headerText = context.getString(StringRes.label_header,
                    p.myDisplayName(), headerText);
            parameters.put("title", headerText);
        } else {
            parameters.put("title", "");
        }

        parameters.put("headerColor", colorHex(p.headerColor));
        parameters.put("fontName", fontName);
        parameters.put("fontSize", fontSize(p));
        writeTemplate(context, "header#page", parameters, "word/header.xml", zipStream);
    }

    /**
     * Lossless shortcut used for profile pictures.
     */
    private String writePng(Bitmap bmp, String name, ZipOutputStream zipStream) {
        return writeImage(bmp, name, zipStream, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Draws an rId, sanitizes and uniquifies the name, writes the compressed bitmap to
     * word/media/, recycles the bitmap and records the rId and name. The returned rId is what
     * templates and addDocumentRels refer to.
     */
    @SneakyThrows
    private String writeImage(Bitmap bmp, String name, ZipOutputStream zipStream,
                              Bitmap.CompressFormat compressFormat, int quality) {
        String rid = nextRelId();
        // Keeps only ASCII letters, digits, backslash, dot and underscore: "my photo-1.jpg"
        // becomes "myphoto1.jpg".
        name = name.replaceAll("[^a-zA-Z0-9\\\\._]+", "");
        name = uniqueMediaName(name);

        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip("word/media/" + name);

        InputStream is = BitmapUtils.compressToStream(bmp, compressFormat, quality);
        setCompression(parameters, is.available());
        zipStream.putNextEntry(parameters);

        copyStream(zipStream, is);
        zipStream.closeEntry();
        is.close();
        bmp.recycle();

        // Stored relative to word/, because document.xml.rels resolves paths from that folder.
        mediaRids.put(rid, "media/" + name);
        // The name is reserved only after it is written, so a later call with the same name gets a
        // numbered variant.
        usedMediaNames.add(name);
        return rid;
    }

    // Helpers
    @SneakyThrows
    private static void copyStream(ZipOutputStream zipStream, InputStream is) {
        byte[] tmp = new byte[4096];
        int r;
        while ((r = is.read(tmp)) != -1) {
            zipStream.write(tmp, 0, r);
        }
    }

    // Add to links: returns relationship id of added link
    private String addHyperlink(String link) {
        // Hyperlinks share the image counter, so their ids never repeat an image's id.
        String rid = nextRelId();
        linkRids.put(rid, link);
        return rid;
    }

    @Override
    public int getOutputType() {
        // Returns the same width addAttachments uses for previews: content width minus 80.
        return contentWidth(prefs) - (80);
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public void setContext(Context ctx) {
    }

    @Override
    public void cancel() {
        // Only raises the flag; the running export notices it at its next check.
        cancelled = true;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public boolean isTextBased() {
        return true;
    }

    @Override
    public void setPreferences(PreferencesHelper preferences) {
        prefs = preferences;
    }

    @Override
    public List<DocumentFile> getFiles() {
        return files;
    }

    @SneakyThrows
    @Override
    public boolean exportMessages(ContactGroup cgroup, List<Message> messages, Context context,
                                  DocumentFile outDir) {
        // Each call writes its own package, so the relationships and media names of an earlier
        // conversation are dropped; files keeps every call's output.
        nextRelIndex = 1;
        // Clears the per-package maps so ids and media names start fresh for this conversation.
        mediaRids.clear();
        linkRids.clear();
        contactRids.clear();
        usedMediaNames.clear();
        attachmentInfos.clear();
        doneWork = 0;
        // Nine base units plus one per attachment. Two attachments give 11.
        totalWork = 9;
        // Header and footer take the first two ids from the shared counter, so they are rId1 and
        // rId2. Every later image, hyperlink and part relationship draws from
        // the same counter and stays unique.
        headerRid = nextRelId();
        footerRid = nextRelId();

        for (Message message : messages) {
            // message.attachments is assumed non-null here, though addMessages checks it for null.
            totalWork += message.attachments.size();
        }

        progress.onProgress(0f);
        progress.onMessage(context.getString(StringRes.label_export_preparation_phase1));
        PreferencesHelper p = prefs;
        // The output stream is opened before the first cancel check, so a cancelled export can
        // already have created the file that finishIfCancelled reports.
        String fileName = Exporter.buildFileName(context, cgroup, messages, outDir, "docx");
        ZipOutputStream zipStream = new ZipOutputStream(DocumentFiles
                .openOutputStreamForName(context, outDir, fileName));

        // 0. check cancellation
        if (finishIfCancelled(outDir, fileName)) {
            return false;
        }

        // 1. default assets
        progress.onProgress(++doneWork / totalWork);
        // Copies the bundled default parts to the zip root before any generated part is added.
        addAssets(context, "docx/default_files", zipStream);
        // Profile images are written only when icons are shown, which is also the only case where
        // addMessages reads their rIds.
        if (p.showIcons) {
            addProfileImages(context, cgroup, zipStream);
        }
        // 2. check cancellation
        if (finishIfCancelled(outDir, fileName)) {
            return false;
        }
        progress.onMessage(context.getString(StringRes.label_export_preparation_phase2));
        // 3. message attachments
        progress.onProgress(++doneWork / totalWork);
        // Must come before addMessages, which looks up each attachment's preview in
        // attachmentInfos.
        addAttachments(messages, zipStream);
        // 4. check cancellation
        if (finishIfCancelled(outDir, fileName)) {
            return false;
        }
        // 5. background images
        addBackground(p, zipStream);
        // 6. fonts files
        addFonts(context, p, zipStream);
        // 7. headers/footers images/text
        progress.onProgress(++doneWork / totalWork);
        // Header and footer come after the font step because they read fontName, and after the id
        // reservation because they use headerRid and footerRid.
        addHeader(context, p, cgroup, zipStream);
        addFooter(context, p, zipStream);
        // 8. check cancellation
        if (finishIfCancelled(outDir, fileName)) {
            return false;
        }
        // 9. messages
        progress.onProgress(++doneWork / totalWork);
        // Writes document.xml. Hyperlinks made here for saved attachments are only added to the
        // rels file later in addDocumentRels.
        addMessages(context, p, messages, cgroup, zipStream, outDir);
        // Three units at once for the message step.
        progress.onProgress((doneWork += 3) / totalWork);
        // 10. other rels
        addFolderEntry(zipStream, "_rels");
        // The two rels files come last, so every image and hyperlink id is already in the maps.
        addRootRels(context, zipStream);
        addFolderEntry(zipStream, "word/_rels");
        addDocumentRels(context, zipStream);
        // 11. check cancellation
        if (finishIfCancelled(outDir, fileName)) {
            return false;
        }
        // 12. close zip
        progress.onProgress(++doneWork / totalWork);
        // Closing finishes the zip's central directory; the file is only complete after this line.
        zipStream.close();

        // Result
        DocumentFile result = outDir.findFile(fileName);
        // Looked up by name, since the file was written through a stream opened by name.
        files.add(result);
        return true;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public ShareOptions prepareOptions(Context context, String packageName, ShareOptions share) {
        // No share options are built; the caller gets null.
        return null;
    }

    @Override
    public float getProgressWeight() {
        // Fixed share of overall progress for this task.
        return 0.5f;
    }

    @Override
    public boolean isSplitOutput() {
        return false;
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public boolean isSharable() {
        return false;
    }

    /**
     * Information about attachment added into document
     */
    private class AttachmentInfo {
        final String rid;
        /**
         * Pixel size of the preview multiplied by 9600, as computed in addAttachments.
         */
        final int width;
        final int height;
        /**
         * The media name before sanitizing, shown when the attachment was not saved to disk.
         */
        final String fileName;

        /**
         * Stores the values given by addAttachments without changing them.
         */
        private AttachmentInfo(String rid, int width, int height, String fileName) {
            this.rid = rid;
            this.width = width;
            this.height = height;
            this.fileName = fileName;
        }

    }

    @Override
    public boolean isConfirmationRequired() {
        return true;
    }

    @Override
    public void setConversationCount(int count) {

    }

}
