/*
 * Holds the app's export and display settings as public fields, loads them from a
 * SharedPreferences file with defaults from resources, and writes them back. init creates the
 * static instance on the package's default preferences file, and createInstance binds a separate
 * copy to a named file. setContext must run before load or save, because it chooses the
 * preferences file and creates the editor. load fills every field and clears isEmpty. save puts
 * every field into the editor, commits, posts PreferencesChangedEvent and copies field values to
 * Crashlytics custom keys, skipping names containing "password". Bitmaps are stored as Base64 JPEG
 * text, and the file-name map, spreadsheet columns and table style are stored as JSON through
 * Gson.
 */
package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import app.FeaturesLoader;
import app.fonts.FontInfo;
import ids.ArrayResIds;
import app.ids.BooleanResIds;
import ids.ColorResIds;
import app.ids.IntResIds;
import ids.StringResIds;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.theming.TableStyle;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcel;
import org.parceler.ParcelConverter;
import org.parceler.ParcelPropertyConverter;
import org.parceler.Parcels;

/**
 * Parceler analyzes only this class, so fields inherited from PreferencesBase, such as the context
 * and preferences handles, are not parcelled. A rebuilt helper needs setContext before load or
 * save.
 */
@Parcel(analyze = PreferencesHelper.class)
public class PreferencesHelper extends PreferencesBase {

    public static final String KEY_RES_BACK_COLOR = "bubble_in_color";
    public static final String KEY_RES_TITLE_COLOR = "res_title_font_color";
    private static final String KEY_RES_CONTENT_COLOR = "res_content_color";

    private static final String KEY_SENT_CONTENT_COLOR = "sent_content_color";

    /**
     * Allowed values of websiteScreenshots.
     */
    public static final int WEBSITE_SCREENSHOTS_NEVER = 0;
    public static final int WEBSITE_SCREENSHOTS_NO_PREVIEW = 1;
    public static final int WEBSITE_SCREENSHOTS_ALWAYS = 2;

    /**
     * Allowed values of sortDirection.
     */
    public static final int MESSAGES_SORT_NEW_FIRST = 0;
    public static final int MESSAGES_SORT_NEW_LAST = 1;

    /**
     * Allowed values of titlesMode; myDisplayName switches on them, and any other value yields an
     * empty name.
     */
    public static final int TITLE_MODE_NAME_OR_PHONE = 0;
    public static final int TITLE_MODE_NAME = 1;
    public static final int TITLE_MODE_PHONE = 2;
    public static final int TITLE_MODE_BOTH = 3;
    public static final int TITLE_MODE_NONE = 4;


    private static final String KEY_CONVERT_RCS = "key_convert_rcs";
    private static final String KEY_TXT_HEADER_FORMAT = "key_txt_header_format";
    private static final String KEY_TXT_MESSAGE_FORMAT = "key_txt_message_format";
    private static final String KEY_TXT_ATTACHMENT_FORMAT = "key_txt_attachment_format";
    private static final String KEY_WORD_COMPRESSION_LEVEL = "key_word_compression_level";

    private static final String KEY_WORD_PAGE_NUMBERING = "key_word_page_numbering";
    private static final String KEY_WORD_EMBED_FONTS = "key_word_embed_fonts";
    private static final String KEY_WORD_COMPRESS_PHOTOS = "key_word_compress_photos";
    private static final String KEY_WORD_PHOTOS_QUALITY = "key_word_photos_quality";
    private static final String KEY_SHOW_LINK_PREVIEWS = "key_show_link_previews1";

    /**
     * Allowed values of spreadsheetFormat. load replaces the stored value with CSV on API 23 and
     * below.
     */
    public static final int SPREADSHEET_FORMAT_XLSX = 0;
    public static final int SPREADSHEET_FORMAT_XLS = 1;
    public static final int SPREADSHEET_FORMAT_CSV = 2;

    private static final String KEY_ZIP_LEVEL = "key_zip_level";
    private static final String KEY_ZIP_PROTECT = "key_zip_protect";
    private static final String KEY_ZIP_PASSWORD = "key_zip_password";

    private static final String KEY_SHOW_MESSAGES_COUNT = "key_show_messages_count";
    private static final String KEY_MESSAGE_NUMBERING = "key_message_numbering";

    private static final String KEY_DATASHEET_COLS = "key_datasheet_cols";
    private static final String KEY_SPREADSHEET_FORMAT = "key_spreadsheet_format";
    private static final String KEY_SPREADSHEET_STYLE = "key_spreadsheet_style";
    private static final String KEY_SPREADSHEET_MULTI_METHOD = "key_spreadsheet_multi_method";
    /**
     * Allowed values of spreadsheetMultiConversationMethod.
     */
    public static final int SPREADSHEET_METHOD_FILES = 0;
    public static final int SPREADSHEET_METHOD_ONE_SPREADSHEET = 1;
    public static final int SPREADSHEET_METHOD_MULTI_SPREADSHEETS = 2;


    private static final String KEY_TITLES_MODE = "titles_type";
    private static final String KEY_24_HOURS_FORMAT = "24_hours_format";
    private static final String KEY_DATE_FORMAT = "date_format";
    private final static String KEY_FILENAME = "key_filename";
    private static final String KEY_MY_NAME = "my_name";
    private static final String KEY_MY_PHONE = "my_phone";
    private static final String KEY_MY_PHOTO = "my_photo";
    private static final String KEY_SHOW_DATES_WITH_MESSAGES = "default_show_dates_with_messages";
    private static final String KEY_MESSAGES_SORT_DIRECTION = "key_messages_sort_direction";
    private static final String KEY_HIDE_HEADER = "key_hide_header";
    private static final String KEY_HIDE_FOOTER = "key_hide_footer";
    private static final String KEY_MMS_LINKS = "key_mms_links";
    private static final String KEY_LINK_PREVIEWS_EXPORT = "key_link_previews_export";
    private static final String KEY_SHOW_SECONDS = "key_show_seconds";
    private static final String KEY_MAX_IMAGES_HEIGHT = "key_max_images_height";
    private static final String KEY_WEBSITE_SCREENSHOTS = "key_website_screenshots";

    private static final String KEY_SHOW_PREVIEW_DIALOG = "key_show_preview_dialog";
    private static final String KEY_SHOW_THEME_DIALOG = "key_show_theme_dialog";
    private static final String KEY_SHOW_ICONS = "show_icons";
    private static final String KEY_FONT_NAME = "font_name";
    private static final String KEY_ICONS_SIZE = "icons_size";
    private static final String KEY_KEEP_FILES = "key_keep_files";
    private static final String KEY_FONT = "key_font2";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_BACK_COLOR = "back_color";
    private static final String KEY_HEADER_COLOR = "header_color";
    /**
     * This entry holds the background bitmap as Base64 JPEG text, written by putBitmap and read by
     * loadBitmap.
     */
    private static final String KEY_BACK_IMAGE = "key_back_image_";
    private static final String KEY_BACK_IMAGE_ID = "key_back_image_id";
    private static final String KEY_PATTERN_SIZE = "key_pattern_size";

    public static final String KEY_SENT_BACK_COLOR = "bubble_out_color";
    public static final String KEY_SENT_TITLE_COLOR = "sent_title_font_color";
    private final static String KEY_SENT_ON_LEFT = "key_sent_on_left";
    private static final String KEY_SAVE_TO_SD = "key_save_to_sd";
    private static final String KEY_SAVE_LOCATION = "key_save_location2";
    private static final String KEY_PHOTOS_FORMAT = "photos_format";
    private static final String KEY_PHOTOS_QUALITY = "photos_quality";
    private static final String KEY_PHOTOS_TRIM_END = "photos_trim";
    private final static String KEY_PHOTOS_NUMBERING = "photos_numbering";
    private static final String KEY_HTML_SPLITTING_COUNT = "html_splitting_count";
    private static final String KEY_HTML_SPLITTING = "html_splitting";

    private final static String KEY_HTML_SHRINK_PHOTOS = "key_html_shrink_photos";


    private static final String KEY_PDF_SPLITTING_COUNT = "pdf_splitting_count";
    private static final String KEY_PDF_SPLITTING = "pdf_splitting";
    private static final String KEY_PDF_NUMBERING = "pdf_numbering";
    private static final String KEY_PDF_SEARCHABLE = "key_pdf_searchable";
    private static final String KEY_PDF_PASSWORD = "key_pdf_password";

    private final static String KEY_DEFAULT_SHARE_METHOD = "key_default_share_method";
    private static final String KEY_SHARE_FORMAT = "key_share_format";
    private final static String KEY_SHOULD_COMPRESS = "key_should_compress";
    private static final String KEY_SHOULD_CREATE_RESTORE = "key_should_create_restore";
    private static final String KEY_SHOULD_EXPORT_MEDIA = "key_should_export_media";
    private static final String KEY_STORAGE_METHOD = "key_storage_method";

    private static final String KEY_REMOVE_DUPLICATES = "remove_duplicates";

    /**
     * Column index values. The same numbers index the datasheet_columns name array and the default
     * width and overflow arrays.
     */
    public static final int DATASHEET_COL_DATE_AND_TIME = 8;
    public static final int DATASHEET_COL_DATE = 9;
    public static final int DATASHEET_COL_TIME = 10;
    public static final int DATASHEET_COL_TITLE = 2;
    public static final int DATASHEET_COL_MESSAGE_NUMBER = 1;
    public static final int DATASHEET_COL_NAME = 3;
    public static final int DATASHEET_COL_DELIVERY_REPORT = 13;
    public static final int DATASHEET_COL_PHONE = 4;
    public static final int DATASHEET_COL_SENT_RECEIVED = 5;
    public static final int DATASHEET_COL_MESSAGE_CONTENT = 7;
    public static final int DATASHEET_COL_MESSAGE_TYPE = 6;
    public static final int DATASHEET_COL_MMS_LINK = 12;
    public static final int DATASHEET_COL_CONVERSATION_NAME = 0;
    public static final int DATASHEET_COL_MMS_SUBJECT = 11;
    public static final int DATASHEET_COL_ATTACHMENTS = 14;
    public static final String KEY_DATE_SIZE = "date_font_size";
    public static final String KEY_RES_TITLE_SIZE = "res_title_font_size";
    public static final String KEY_RES_BODY_SIZE = "res_body_font_size";
    public static final String KEY_RES_BODY_COLOR = "res_body_font_color";
    public static final String KEY_DATE_COLOR = "date_font_color";
    public static final String KEY_SENT_TITLE_SIZE = "sent_title_font_size";
    public static final String KEY_SENT_BODY_SIZE = "sent_body_font_size";
    public static final String KEY_SENT_BODY_COLOR = "sent_body_font_color";

    /**
     * This key has the same string as KEY_BACK_COLOR, so both constants refer to the same stored
     * entry.
     */
    public static final String KEY_IMAGE_BACKGROUND = "back_color";
    public static final String KEY_IMAGE_STYLE = "image_style_screen";


    /**
     * A single Gson shared by all instances and created lazily on first use. Other paths create
     * their own Gson each time.
     */
    private static Gson mGson;

    public boolean showExportDialog;
    public boolean showThemeDialog;
    public int keepFiles;
    public String shareMethod;
    public int shareFormat;
    public boolean shouldCompress;
    public boolean shouldCreateRestoreFiles;
    public boolean shouldExportMedia;
    public String myName;
    public String myPhone;
    /**
     * load recycles the previous photo before decoding a new one, so a Bitmap taken from this
     * field earlier must not be used after a reload.
     */
    public Bitmap myPhoto;
    public boolean sentOnLeft;
    public int maxImageHeight;
    public int iconsSize;
    /**
     * -1 means no drawable resource; loadBackImageFromResId and getBackgroundImage both skip
     * decoding in that case.
     */
    public int backgroundImageResId;
    public int sortDirection;
    public TableStyle spreadsheetStyle;
    public int headerColor;
    public int patternSize;
    public int sentBackColor;
    public int sentTitleColor;
    public int sentContentColor;
    public int resBackColor;
    public int resTitleColor;
    public int resContentColor;
    public int pageWidth;
    public int pageHeight;
    public int pageMargin;
    public int photosFormat;
    public int photosQuality;
    /**
     * Name templates per ParametersCategory, stored as a JSON map under KEY_FILENAME.
     */
    public HashMap<ParametersCategory, String> filenames;
    public boolean photosTrimEnd;
    public boolean photosNumbering;
    public int htmlSplitCount;
    public boolean htmlSplitting;
    public boolean shouldShrinkHTMLPhotos;
    public boolean htmlMinified = false;
    public int pdfSplitCount;
    public boolean pdfSplitting;
    public boolean pdfNumbering;
    public boolean enableSearchablePDF;
    public boolean enableCSVMarge = false;
    public String pdfPassword;
    public boolean hideFooter;
    public boolean hideHeader;
    public int zipLevel;
    public boolean zipUsePassword;
    public String zipPassword;
    public int websiteScreenshots;
    public boolean showMessagesCount;
    public boolean enableMessageNumbering;
    public int spreadsheetFormat;
    public int spreadsheetMultiConversationMethod;
    public int storageMethod;
    public int titlesMode;
    public boolean use24Format;
    public String dateFormat;
    public boolean removeDuplicates;
    public boolean showSeconds;
    public boolean showLinkPreviews;
    public int wordCompressionLevel;
    public boolean wordNumbering;
    public boolean wordEmbedFonts;
    public boolean wordCompressPhotos;
    public int wordPhotosQuality;
    public boolean convertRcsToMMS;
    /**
     * One column of the spreadsheet export. index picks the column and its entries in the resource
     * arrays, and overflow holds one of the OVERFLOW_ values. Lists of these columns are saved as
     * JSON and parcelled through DataSheetColumnConverter.
     */
    @Parcel
    public static class DataSheetColumn {
        public static final int OVERFLOW_NONE = 0;
        public static final int OVERFLOW_SHRINK = 1;
        public static final int OVERFLOW_WRAP = 2;
        public static final int OVERFLOW_CSV = 3;
        public int index;
        public int width;
        public boolean autoWidth;
        public int overflow;

        public DataSheetColumn() {
        }

        /**
         * Looks up the localized column name at index. An index outside the resource array throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getName(Context context) {
            return context.getResources().getStringArray(ArrayResIds.datasheet_columns)[index];
        }

        DataSheetColumn(int index, int width, boolean autoWidth, int overflow) {
            this.index = index;
            this.width = width;
            this.overflow = overflow;
            this.autoWidth = autoWidth;
        }

        @Override
        public DataSheetColumn clone() {
            return (DataSheetColumn) SmsShareUtils.deepCopy(this);
        }

        /**
         * Builds a column with defaults from three parallel resource arrays, all read at colIndex.
         * For example, colIndex 7 takes defaultWidths[7] and overflows[7], and autoWidth is true
         * when autoWidth[7] is greater than 0.
         */
        public static DataSheetColumn create(Context context, int colIndex) {
            final int[] autoWidth = context.getResources().getIntArray(ArrayResIds.datasheet_columns_auto_width);
            final int[] defaultWidths = context.getResources().getIntArray(ArrayResIds.datasheet_columns_default_width);
            final int[] overflows = context.getResources().getIntArray(ArrayResIds.datasheet_columns_display);
            return new DataSheetColumn(colIndex, defaultWidths[colIndex], autoWidth[colIndex] > 0, overflows[colIndex]);
        }
    }

    public String fontName;
    public int textSize;
    public int backgroundColor;
    public String fontPath;

    public Bitmap backgroundImage;
    @ParcelPropertyConverter(DataSheetColumnConverter.class)
    public ArrayList<DataSheetColumn> dataSheetCols;
    public String saveLocation;
    public Uri saveLocationTreeUri;
    public boolean exportLinkPreviews;
    public boolean showDatesWithMessages;
    public boolean showIcons;
    public boolean showMMSLinks;
    public String textFileMessageFormat;
    public String textFileAttachmentFormat;
    public String textFileHeaderFormat;
    /**
     * Stays true for a helper made with the no-argument constructor until load runs. The parcel
     * wrapper restores whatever value was written.
     */
    private boolean isEmpty = true;
    /**
     * null selects the package's default preferences file, and any other value names its own
     * preferences file.
     */
    private String mFileName = null;
    /**
     * These key names are instance fields rather than constants, so the parcel wrapper carries and
     * restores them with each helper.
     */
    private String KEY_PAGE_WIDTH = "key_page_width";
    private String KEY_PAGE_HEIGHT = "key_page_height";
    private String KEY_PAGE_MARGIN = "key_page_margin";


    public String getDefaultSaveLocation() {
        return getDefaultSaveLocation(false);
    }

    /**
     * Picks the sent or received color; the true branch returns the sent value.
     */
    public int getContentColor(boolean sent) {
        return sent ? sentContentColor : resContentColor;
    }

    public int getTitleColor(boolean sent) {
        return sent ? sentTitleColor : resTitleColor;
    }


    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Recycles only a bitmap that exists and has not already been recycled.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Leaves context, preferences and editor unset, as the parcel wrapper needs. Without
     * setContext, save returns early and load has no context for its defaults.
     */
    public PreferencesHelper() {
    }

    /**
     * Binds to the default preferences file and loads all fields at once.
     */
    private PreferencesHelper(Context context) {
        setContext(context);
        load();
    }

    /**
     * mFileName is set before setContext, because setContext uses it to choose which preferences
     * file to open.
     */
    private PreferencesHelper(Context context, String s) {
        mFileName = s;
        setContext(context);
        load();
    }

    public static PreferencesHelper createInstance(Context context, String name) {
        return new PreferencesHelper(context, name);
    }

    /**
     * Replaces the static instance that getInstance returns, loaded from the default file.
     */
    public static void init(Context context) {
        instance = new PreferencesHelper(context);
    }

    public static void setInstance(PreferencesHelper helper) {
        instance = helper;
    }

    /**
     * Deletes this helper's preferences file and its font files, using the name this helper was
     * bound to.
     */
    public void delete() {
        deletePref(mContext, mFileName);
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * Tests for the XML file that backs a named preferences file under the app's data directory;
     * for example, name "x" checks shared_prefs/x.xml.
     */
    public static boolean preferenceFileExist(Context context, String name) {
        return new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + name + ".xml").exists();
    }

    /**
     * On API 24 and up the whole file is deleted. Before that only its entries are cleared, so the
     * empty file stays and preferenceFileExist still returns true.
     */
    public static void deletePref(Context context, String fileName) {
        deleteFonts(context, fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            context.deleteSharedPreferences(fileName);
        } else {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * Runs in the background and deletes every file in the font directory whose name contains
     * name. Matching is by substring, so a short name also hits longer names that include it.
     */
    private static void deleteFonts(Context context, String name) {
        AsyncTasks.runAsync(() -> {
            File fonts = FontInfo.getFontDir(context);
            if (fonts.exists()) {
                File[] files = fonts.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().contains(name)) {
                            f.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Deletes only fonts whose file name starts with "temp_" and contains name. A missing
     * directory gives a null list and returns at once.
     */
    public static void deleteTempFonts(Context context, String name) {
        AsyncTasks.runAsync(() -> {
            File fonts = FontInfo.getFontDir(context);
            File[] files = fonts.listFiles();
            if (files == null) return;
            for (File f : files) {
                if (f.getName().contains(name) & f.getName().startsWith("temp_")) {
                    f.delete();
                }
            }
        });
    }

    /**
     * For example, if getDefaultAppDir returns ".../Folder", the result is
     * ".../Folder/conversations".
     */
    public String getDefaultSaveLocation(boolean force_internal) {
        return getDefaultAppDir(force_internal) + "/conversations";
    }

    /**
     * Decodes the drawable resource into backgroundImage. A failure is logged, and the previous
     * value of backgroundImage is kept.
     */
    public void loadBackImageFromResId() {
        if (backgroundImageResId != -1) {
            try {
                backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), backgroundImageResId);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logException(e);
            }
        }
    }

    /**
     * Uses the resource default JSON when nothing is stored. A stored "null" parses to a null map.
     */
    public void loadFileNames() {
        String json = getStringPref(KEY_FILENAME, StringResIds.default_filenames);
        Type type = new TypeToken<HashMap<ParametersCategory, String>>() {
        }.getType();
        filenames = new Gson().fromJson(json, type);
    }

    /**
     * Reads every setting from mSharedPreferences, falling back to resource defaults, and marks
     * the helper as non-empty first.
     */
    public void load() {
        isEmpty = false;
        showExportDialog = getBoolPref(KEY_SHOW_PREVIEW_DIALOG, BooleanResIds.default_show_preview_dialog);
        showThemeDialog = getBoolPref(KEY_SHOW_THEME_DIALOG, BooleanResIds.default_show_theme_dialog);
        keepFiles = getIntPref(KEY_KEEP_FILES, IntResIds.default_keep_files);
        shareMethod = getStringPref(KEY_DEFAULT_SHARE_METHOD, StringResIds.default_share_method);
        shareFormat = getIntPref(KEY_SHARE_FORMAT, IntResIds.default_share_format);
        shouldCompress = getBoolPref(KEY_SHOULD_COMPRESS, BooleanResIds.default_should_compress);
        shouldCreateRestoreFiles = getBoolPref(KEY_SHOULD_CREATE_RESTORE, BooleanResIds.default_create_restore);
        shouldExportMedia = getBoolPref(KEY_SHOULD_EXPORT_MEDIA, BooleanResIds.default_export_media);
        myName = getStringPref(KEY_MY_NAME, StringResIds.default_my_name);
        myPhone = getStringPref(KEY_MY_PHONE, StringResIds.default_my_phone);
        // The old photo is recycled before being replaced, to free its memory.
        clearBitmap(myPhoto);
        myPhoto = loadBitmap(KEY_MY_PHOTO);
        titlesMode = getIntPref(KEY_TITLES_MODE, IntResIds.default_title_format);
        use24Format = getBoolPref(KEY_24_HOURS_FORMAT, BooleanResIds.default_use_24_hour_format);
        dateFormat = getStringPref(KEY_DATE_FORMAT, StringResIds.default_date_format);
        showDatesWithMessages = getBoolPref(KEY_SHOW_DATES_WITH_MESSAGES, BooleanResIds.default_show_dates_with_messages);
        // The default follows the current locale: true for a right-to-left locale and false
        // otherwise.
        sentOnLeft = getBoolPref(KEY_SENT_ON_LEFT, TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL);
        sortDirection = getIntPref(KEY_MESSAGES_SORT_DIRECTION, IntResIds.default_messages_sort_direction);
        showMessagesCount = getBoolPref(KEY_SHOW_MESSAGES_COUNT, BooleanResIds.default_show_messages_count);
        maxImageHeight = getIntPref(KEY_MAX_IMAGES_HEIGHT, IntResIds.default_image_max_height);
        enableMessageNumbering = getBoolPref(KEY_MESSAGE_NUMBERING, BooleanResIds.default_enable_message_numbering);
        showSeconds = getBoolPref(KEY_SHOW_SECONDS, BooleanResIds.default_show_seconds);
        showMMSLinks = getBoolPref(KEY_MMS_LINKS, BooleanResIds.default_show_mms_links);
        hideFooter = getBoolPref(KEY_HIDE_FOOTER, BooleanResIds.default_hide_footer);
        hideHeader = getBoolPref(KEY_HIDE_HEADER, BooleanResIds.default_hide_header);
        websiteScreenshots = getIntPref(KEY_WEBSITE_SCREENSHOTS,
                IntResIds.default_website_screenshots_for_previews);
        exportLinkPreviews = getBoolPref(KEY_LINK_PREVIEWS_EXPORT, BooleanResIds.default_export_link_previews);
        showLinkPreviews = getBoolPref(KEY_SHOW_LINK_PREVIEWS, BooleanResIds.default_show_previews_in_screen);

        loadBackImage();
        showIcons = getBoolPref(KEY_SHOW_ICONS, BooleanResIds.default_show_icons);
        // -1 means no default resource, so newFontPath is null when no font is stored.
        String newFontPath = getStringPref(KEY_FONT, -1);
        // The current path is kept in a local, because fontPath is reassigned below before the
        // background delete runs.
        String oldFontPath = fontPath;
        // a previously loaded font file that is no longer referenced is removed
        if (!TextUtils.isEmpty(fontPath) && !fontPath.equals(newFontPath)) {
            AsyncTasks.runAsync(() -> {
                File file = new File(oldFontPath);
                if (file.exists()) {
                    file.delete();
                }
            });
        }
        fontPath = newFontPath;
        fontName = getStringPref(KEY_FONT_NAME, StringResIds.default_font_name);
        iconsSize = getIntPref(KEY_ICONS_SIZE, IntResIds.default_icons_size);
        textSize = getIntPref(KEY_TEXT_SIZE, IntResIds.default_text_font_size);
        backgroundColor = getColorPref(KEY_BACK_COLOR, ColorResIds.default_back);
        headerColor = getColorPref(KEY_HEADER_COLOR, ColorResIds.default_header);

        // patternSize uses the icons-size resource as its default.
        patternSize = getIntPref(KEY_PATTERN_SIZE, IntResIds.default_icons_size);
        sentBackColor = getColorPref(KEY_SENT_BACK_COLOR,
                ColorResIds.default_back_out);
        sentTitleColor = getColorPref(KEY_SENT_TITLE_COLOR,
                ColorResIds.default_title_out);
        sentContentColor = getColorPref(KEY_SENT_CONTENT_COLOR,
                ColorResIds.default_content_out);
        resBackColor = getColorPref(KEY_RES_BACK_COLOR,
                ColorResIds.default_back_in);
        resTitleColor = getColorPref(KEY_RES_TITLE_COLOR,
                ColorResIds.default_title_in);
        resContentColor = getColorPref(KEY_RES_CONTENT_COLOR,
                ColorResIds.default_content_in);
        // The default save location is computed from the storage layout at load time, not read
        // from a resource.
        saveLocation = getStringPref(KEY_SAVE_LOCATION, getDefaultSaveLocation());

        pageWidth = getIntPref(KEY_PAGE_WIDTH, IntResIds.default_page_width);
        pageHeight = getIntPref(KEY_PAGE_HEIGHT, IntResIds.default_page_height);
        pageMargin = getIntPref(KEY_PAGE_MARGIN, IntResIds.default_page_margin);
        loadFileNames();
        photosFormat = getIntPref(KEY_PHOTOS_FORMAT, IntResIds.default_photo_format);
        photosQuality = getIntPref(KEY_PHOTOS_QUALITY, IntResIds.default_photos_quality);
        photosTrimEnd = getBoolPref(KEY_PHOTOS_TRIM_END, BooleanResIds.default_photos_trim);
        photosNumbering = getBoolPref(KEY_PHOTOS_NUMBERING, BooleanResIds.default_photos_numbering);
        htmlSplitCount = getIntPref(KEY_HTML_SPLITTING_COUNT, IntResIds.default_html_splitting_count);
        htmlSplitting = getBoolPref(KEY_HTML_SPLITTING, BooleanResIds.default_html_splitting);
        shouldShrinkHTMLPhotos = getBoolPref(KEY_HTML_SHRINK_PHOTOS, BooleanResIds.default_html_shrink_photos);
        pdfSplitCount = getIntPref(KEY_PDF_SPLITTING_COUNT, IntResIds.default_pdf_splitting_count);
        pdfSplitting = getBoolPref(KEY_PDF_SPLITTING, BooleanResIds.default_pdf_splitting);
        pdfNumbering = getBoolPref(KEY_PDF_NUMBERING, BooleanResIds.default_pdf_numbering);
        enableSearchablePDF = getBoolPref(KEY_PDF_SEARCHABLE, BooleanResIds.default_searchable_pdf);
        pdfPassword = getStringPref(KEY_PDF_PASSWORD, StringResIds.default_pdf_password);
        zipLevel = getIntPref(KEY_ZIP_LEVEL, IntResIds.default_xip_level);
        zipUsePassword = getBoolPref(KEY_ZIP_PROTECT, BooleanResIds.default_zip_password);
        zipPassword = getStringPref(KEY_ZIP_PASSWORD, StringResIds.default_zip_password);
        spreadsheetFormat = getIntPref(KEY_SPREADSHEET_FORMAT, IntResIds.default_spreadsheet_format);
        // CSV is forced on API 23 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            spreadsheetFormat = SPREADSHEET_FORMAT_CSV;
        }
        spreadsheetMultiConversationMethod = getIntPref(KEY_SPREADSHEET_MULTI_METHOD, IntResIds.default_spreadsheet_multi_method);
        // Either stored JSON or a list built from the resource arrays.
        dataSheetCols = loadDataSheetCols(KEY_DATASHEET_COLS);
        // The fallback here is the name of an asset file holding default style JSON, which
        // getJsonPref opens when nothing is stored.
        spreadsheetStyle = (TableStyle) getJsonPref(KEY_SPREADSHEET_STYLE, mContext.getString(StringResIds.default_spreadsheet_style), TableStyle.class);
        wordNumbering = getBoolPref(KEY_WORD_PAGE_NUMBERING, BooleanResIds.default_word_page_numbering);
        wordCompressionLevel = getIntPref(KEY_WORD_COMPRESSION_LEVEL, IntResIds.default_word_compression_level);
        wordEmbedFonts = getBoolPref(KEY_WORD_EMBED_FONTS, BooleanResIds.default_word_embed_fonts);
        wordCompressPhotos = getBoolPref(KEY_WORD_COMPRESS_PHOTOS, BooleanResIds.default_word_compress_photos);
        wordPhotosQuality = getIntPref(KEY_WORD_PHOTOS_QUALITY, IntResIds.default_word_photos_quality);
        textFileMessageFormat = getStringPref(KEY_TXT_MESSAGE_FORMAT, StringResIds.default_message_text_format);
        textFileHeaderFormat = getStringPref(KEY_TXT_HEADER_FORMAT, StringResIds.default_header_text_format);
        textFileAttachmentFormat = getStringPref(KEY_TXT_ATTACHMENT_FORMAT, StringResIds.default_attachment_text_format);
        convertRcsToMMS = getBoolPref(KEY_CONVERT_RCS, BooleanResIds.default_convert_rcs_to_mms);
        storageMethod = getIntPref(KEY_STORAGE_METHOD, IntResIds.default_storage_method);
        removeDuplicates = getBoolPref(KEY_REMOVE_DUPLICATES, BooleanResIds.default_remove_duplicates);

    }

    /**
     * Refills every field with defaults, then points mSharedPreferences back at this helper's own
     * file. mEditor is not changed and still targets the real file, so a following save writes the
     * defaults there.
     */
    public void restoreDefaults() {
        // loading from an empty file yields the default values
        mSharedPreferences = mContext.getSharedPreferences("temp", Context.MODE_PRIVATE);
        load();
        if (mFileName == null) {
            mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
        } else {
            mSharedPreferences = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        }

    }

    @SuppressLint("StaticFieldLeak")
    public void save(boolean async) {
        // A helper with no editor, such as one rebuilt from a parcel without setContext, is not
        // saved.
        if (mEditor == null) return;
        Gson gson = new Gson();
        // Kept in a final local so the background commit below can reach the same editor.
        final SharedPreferences.Editor editor = mEditor;
        editor.putBoolean(KEY_SHOW_PREVIEW_DIALOG, showExportDialog);
        editor.putBoolean(KEY_SHOW_THEME_DIALOG, showThemeDialog);
        editor.putInt(KEY_KEEP_FILES, keepFiles);
        editor.putInt(KEY_SHARE_FORMAT, shareFormat);
        editor.putString(KEY_DEFAULT_SHARE_METHOD, shareMethod);
        editor.putBoolean(KEY_SHOULD_COMPRESS, shouldCompress);
        editor.putBoolean(KEY_SHOULD_CREATE_RESTORE, shouldCreateRestoreFiles);
        editor.putBoolean(KEY_SHOULD_EXPORT_MEDIA, shouldExportMedia);
        editor.putString(KEY_MY_NAME, myName);
        editor.putString(KEY_MY_PHONE, myPhone);
        putBitmap(KEY_MY_PHOTO, myPhoto, editor);
        editor.putInt(KEY_TITLES_MODE, titlesMode);
        editor.putBoolean(KEY_24_HOURS_FORMAT, use24Format);
        editor.putString(KEY_DATE_FORMAT, dateFormat);
        editor.putBoolean(KEY_SHOW_DATES_WITH_MESSAGES, showDatesWithMessages);
        editor.putBoolean(KEY_SHOW_ICONS, showIcons);
        editor.putInt(KEY_ICONS_SIZE, iconsSize);
        editor.putInt(KEY_TEXT_SIZE, textSize);
        editor.putBoolean(KEY_SENT_ON_LEFT, sentOnLeft);
        // The permanent font path that FontInfo builds from the current font's extension and this
        // helper.
        final String fontFilePath = FontInfo.getFontPath(mContext, FileUtils2.getExtensionFromName(fontPath), this);
        // With no font selected, any file at the permanent path is deleted in the background, and
        // the stored font key is removed.
        if (TextUtils.isEmpty(this.fontPath)) {
            AsyncTasks.callAsync(new AsyncTasks.TaskCallback() {
                @Override
                public Object call() {
                    File newFontFile = new File(fontFilePath);

                    if (newFontFile.exists()) {
                        newFontFile.delete();
                    }
                    return null;
                }
            });
            editor.remove(KEY_FONT);
        } else {
            // A font at another path is moved to the permanent path in the background. fontPath
            // and the stored key switch at once, so they may point to the target before the rename
            // has finished.
            if (!this.fontPath.equals(fontFilePath)) {
                final String oldFontPath = this.fontPath;
                // move the selected font to its permanent location
                AsyncTasks.callAsync(new AsyncTasks.TaskCallback() {
                    @Override
                    public Object call() {
                        File newFontFile = new File(fontFilePath);
                        File oldFontFile = new File(oldFontPath);
                        try {
                            if (newFontFile.exists()) {
                                newFontFile.delete();
                            }
                        } catch (Exception ignored) {
                        }


                        oldFontFile.renameTo(newFontFile);
                        return null;
                    }
                });
                this.fontPath = fontFilePath;
            }
            editor.putString(KEY_FONT, this.fontPath);
        }

        editor.putString(KEY_FONT_NAME, fontName);
        editor.putInt(KEY_MESSAGES_SORT_DIRECTION, sortDirection);
        editor.putBoolean(KEY_SHOW_MESSAGES_COUNT, showMessagesCount);
        editor.putInt(KEY_MAX_IMAGES_HEIGHT, maxImageHeight);
        editor.putBoolean(KEY_MESSAGE_NUMBERING, enableMessageNumbering);
        editor.putBoolean(KEY_SHOW_SECONDS, showSeconds);
        editor.putBoolean(KEY_MMS_LINKS, showMMSLinks);
        editor.putBoolean(KEY_HIDE_FOOTER, hideFooter);
        editor.putBoolean(KEY_HIDE_HEADER, hideHeader);
        editor.putInt(KEY_WEBSITE_SCREENSHOTS, websiteScreenshots);
        editor.putBoolean(KEY_LINK_PREVIEWS_EXPORT, exportLinkPreviews);
        editor.putBoolean(KEY_SHOW_LINK_PREVIEWS, showLinkPreviews);

        // A null background image removes the stored entry instead of writing an empty string.
        putBitmap(KEY_BACK_IMAGE, backgroundImage, editor);
        editor.putInt(KEY_BACK_IMAGE_ID, backgroundImageResId);
        editor.putInt(KEY_PATTERN_SIZE, patternSize);
        editor.putInt(KEY_BACK_COLOR, backgroundColor);

        editor.putInt(KEY_HEADER_COLOR, headerColor);
        editor.putInt(KEY_SENT_BACK_COLOR, sentBackColor);
        editor.putInt(KEY_SENT_TITLE_COLOR, sentTitleColor);
        editor.putInt(KEY_SENT_CONTENT_COLOR, sentContentColor);
        editor.putInt(KEY_RES_BACK_COLOR, resBackColor);
        editor.putInt(KEY_RES_TITLE_COLOR, resTitleColor);
        editor.putInt(KEY_RES_CONTENT_COLOR, resContentColor);
        editor.putString(KEY_SAVE_LOCATION, saveLocation);
        // Gson writes a null map as "null", which loadFileNames reads back as null.
        editor.putString(KEY_FILENAME, gson.toJson(filenames));
        editor.putInt(KEY_PAGE_WIDTH, pageWidth);
        editor.putInt(KEY_PAGE_HEIGHT, pageHeight);
        editor.putInt(KEY_PAGE_MARGIN, pageMargin);

        editor.putInt(KEY_PHOTOS_FORMAT, photosFormat);
        editor.putInt(KEY_PHOTOS_QUALITY, photosQuality);
        editor.putBoolean(KEY_PHOTOS_TRIM_END, photosTrimEnd);
        editor.putBoolean(KEY_PHOTOS_NUMBERING, photosNumbering);
        editor.putInt(KEY_HTML_SPLITTING_COUNT, htmlSplitCount);
        editor.putBoolean(KEY_HTML_SPLITTING, htmlSplitting);
        editor.putBoolean(KEY_HTML_SHRINK_PHOTOS, shouldShrinkHTMLPhotos);

        editor.putInt(KEY_PDF_SPLITTING_COUNT, pdfSplitCount);
        editor.putBoolean(KEY_PDF_SPLITTING, pdfSplitting);
        editor.putBoolean(KEY_PDF_NUMBERING, pdfNumbering);
        editor.putBoolean(KEY_PDF_SEARCHABLE, enableSearchablePDF);
        editor.putString(KEY_PDF_PASSWORD, pdfPassword);
        editor.putInt(KEY_ZIP_LEVEL, zipLevel);
        editor.putBoolean(KEY_ZIP_PROTECT, zipUsePassword);
        editor.putString(KEY_ZIP_PASSWORD, zipPassword);

        // saveDataSheetCols and putJson write through mEditor, the same editor as the local, so
        // their entries are included in the commit below.
        saveDataSheetCols(KEY_DATASHEET_COLS, dataSheetCols);
        editor.putInt(KEY_SPREADSHEET_FORMAT, spreadsheetFormat);
        editor.putInt(KEY_SPREADSHEET_MULTI_METHOD, spreadsheetMultiConversationMethod);
        putJson(KEY_SPREADSHEET_STYLE, spreadsheetStyle);
        editor.putInt(KEY_WORD_COMPRESSION_LEVEL, wordCompressionLevel);
        editor.putBoolean(KEY_WORD_PAGE_NUMBERING, wordNumbering);
        editor.putBoolean(KEY_WORD_EMBED_FONTS, wordEmbedFonts);
        editor.putBoolean(KEY_WORD_COMPRESS_PHOTOS, wordCompressPhotos);
        editor.putInt(KEY_WORD_PHOTOS_QUALITY, wordPhotosQuality);
        editor.putString(KEY_TXT_MESSAGE_FORMAT, textFileMessageFormat);
        editor.putString(KEY_TXT_HEADER_FORMAT, textFileHeaderFormat);
        editor.putString(KEY_TXT_ATTACHMENT_FORMAT, textFileAttachmentFormat);
        editor.putBoolean(KEY_CONVERT_RCS, convertRcsToMMS);
        editor.putInt(KEY_STORAGE_METHOD, storageMethod);
        editor.putBoolean(KEY_REMOVE_DUPLICATES, removeDuplicates);

        // Asynchronously the commit runs on an AsyncTask, and the event is posted in onPostExecute
        // after it finishes. Otherwise commit blocks the calling thread before the event is
        // posted.
        if (async) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {

                    return editor.commit();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    EventBus.getDefault().post(new PreferencesChangedEvent());
                }
            }.execute();
        } else {
            editor.commit();
            EventBus.getDefault().post(new PreferencesChangedEvent());
        }

        // Runs in both modes, possibly before an async commit has finished.
        updateCrashlytics();

    }
    /**
     * On a new single-thread executor, walks every field this class declares, static ones
     * included, and sends Integer, String, Boolean, Long, Double and Float values as "pref." plus
     * the field name. Other types such as Bitmap are ignored, and any field whose read throws is
     * skipped.
     */
    private void updateCrashlytics() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Field[] fields = PreferencesHelper.this.getClass().getDeclaredFields();
                for (Field f : fields) {
                    // password values are not sent with crash reports
                    if (f.getName().toLowerCase(Locale.ROOT).contains("password")) {
                        continue;
                    }
                    try {
                        String key = "pref." + f.getName();
                        Object value = f.get(PreferencesHelper.this);
                        if(value instanceof Integer) FirebaseCrashlytics.getInstance().setCustomKey(key, (int)value);
                        if(value instanceof String) FirebaseCrashlytics.getInstance().setCustomKey(key, (String)value);
                        if(value instanceof Boolean) FirebaseCrashlytics.getInstance().setCustomKey(key, (boolean)value);
                        if(value instanceof Long) FirebaseCrashlytics.getInstance().setCustomKey(key, (long)value);
                        if(value instanceof Double) FirebaseCrashlytics.getInstance().setCustomKey(key, (double)value);
                        if(value instanceof Float) FirebaseCrashlytics.getInstance().setCustomKey(key, (float)value);
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }


    /**
     * Opens the default file when mFileName is null and the named file otherwise, then creates a
     * fresh editor on that file. load and save depend on both.
     */
    public void setContext(Context context) {
        mContext = context;
        if (mFileName == null) {
            mSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
        } else {
            mSharedPreferences = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
        }
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Rebinds only mSharedPreferences, so later loads read the new file while mEditor still writes
     * to the file chosen in setContext. Requires that mContext is already set.
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
        mSharedPreferences = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);

    }

    /**
     * The footer is hidden only when hideFooter is set and the user has premium. If either is
     * false, the footer shows.
     */
    public boolean shouldShowFooter() {
        return !(hideFooter && BillingHelper.getInstance().hasPremium());
    }

    /**
     * Any exception, such as the ClassCastException that SharedPreferences throws when the key
     * holds another type, falls back to the resource default.
     */
    private boolean getBoolPref(String key, int defResId) {
        if (mSharedPreferences == null) {
            return mContext.getResources().getBoolean(defResId);
        }
        try {
            boolean defValue = mContext.getResources().getBoolean(defResId);
            return mSharedPreferences.getBoolean(key, defValue);
        } catch (Exception e) {
            AppLog.logException(e);
            return mContext.getResources().getBoolean(defResId);
        }

    }

    private boolean getBoolPref(String key, boolean defValue) {
        return mSharedPreferences == null ? defValue : mSharedPreferences.getBoolean(key, defValue);
    }

    /**
     * -1 is the "no resource" marker and gives a null default.
     */
    private String getStringPref(String key, int defResId) {
        String defValue = defResId == -1 ? null : mContext.getString(defResId);

        return mSharedPreferences == null ? defValue : mSharedPreferences.getString(key, defValue);
    }

    private String getStringPref(String key, String defValue) {

        return mSharedPreferences == null ? defValue : mSharedPreferences.getString(key, defValue);
    }


    /**
     * The resource default is looked up even when a value is stored, so defresId must be a valid
     * integer resource.
     */
    private int getIntPref(String key, int defresId) {
        return mSharedPreferences == null ? mContext.getResources().getInteger(defresId)
                : mSharedPreferences.getInt(key, mContext.getResources().getInteger(defresId));
    }

    /**
     * The default resource string names a drawable in the android package. An empty name gives -1,
     * meaning no image; otherwise the id comes from getIdentifier.
     */
    private int getDrawableResIdPref(String key, int defResId) {
        String drawableName = mContext.getString(defResId);
        int defValue = TextUtils.isEmpty(drawableName) ? -1
                : Resources.getSystem().getIdentifier(drawableName, "drawable", "android");
        return mSharedPreferences == null ? defValue : mSharedPreferences.getInt(key, defValue);
    }

    /**
     * Colors are stored as packed ARGB ints; the default is resolved through ContextCompat.
     */
    private int getColorPref(String key, int defResId) {
        return mSharedPreferences == null ? ContextCompat.getColor(mContext, defResId)
                : mSharedPreferences.getInt(key, ContextCompat.getColor(mContext, defResId));
    }

    /**
     * A stored bitmap wins. The resource id is still read, and the image is decoded from it only
     * when no bitmap was stored.
     */
    private void loadBackImage() {
        clearBitmap(backgroundImage);
        backgroundImage = loadBitmap(KEY_BACK_IMAGE);
        backgroundImageResId = getDrawableResIdPref(KEY_BACK_IMAGE_ID, StringResIds.default_back_image);
        if (backgroundImage == null) {
            loadBackImageFromResId();
        }
    }

    /**
     * Reverses putBitmap. A missing entry gives null, and BitmapFactory also returns null for
     * bytes it cannot decode.
     */
    private Bitmap loadBitmap(String key) {
        if (mSharedPreferences == null) {
            return null;
        }

        String base64 = mSharedPreferences.getString(key, null);
        if (base64 == null) {
            return null;
        }
        byte[] encodeByte = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

    }

    private ArrayList<DataSheetColumn> loadDataSheetCols(String key) {
        String json = mSharedPreferences.getString(key, null);

        // Empty text or the literal "null" counts as absent and selects the resource defaults.
        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            if (mGson == null) {
                mGson = new Gson();
            }

            Type type = new TypeToken<ArrayList<DataSheetColumn>>() {
            }.getType();
            return mGson.fromJson(json, type);
        } else {
            Resources resources = mContext.getResources();
            final int[] cols = resources.getIntArray(ArrayResIds.datasheet_columns_array_cols);
            final int[] defaultWidths = resources.getIntArray(ArrayResIds.datasheet_columns_default_width);
            final int[] autoWidth = resources.getIntArray(ArrayResIds.datasheet_columns_auto_width);
            final int[] overflows = resources.getIntArray(ArrayResIds.datasheet_columns_display);
            ArrayList<DataSheetColumn> cols2 = new ArrayList<>();
            // Widths and overflows are indexed by the column's index, but autoWidth by the list
            // position. For example, cols {0, 7} gives a second column with defaultWidths[7],
            // overflows[7] and autoWidth[1].
            for (int i = 0; i < cols.length; i++) {
                cols2.add(new DataSheetColumn(cols[i], defaultWidths[cols[i]], autoWidth[i] > 0, overflows[cols[i]]));
            }
            return cols2;
        }

    }

    /**
     * Writes the list as JSON through mEditor, leaving the commit to save.
     */
    private void saveDataSheetCols(String key, ArrayList<DataSheetColumn> cols) {
        String json = new Gson().toJson(cols);
        mEditor.putString(key, json);
    }

    private <T> void putJson(String key, T t) {
        if (mGson == null) {
            mGson = new Gson();
        }

        String json = mGson.toJson(t);
        mEditor.putString(key, json);
    }


    /**
     * Encodes as JPEG at quality 80 and then Base64, so any transparency is lost. A null image
     * removes the key.
     */
    private void putBitmap(String key, Bitmap image, SharedPreferences.Editor editor) {
        if (image == null) {
            editor.remove(key);
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            image.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            String beepBeep = Base64.encodeToString(byteArray, Base64.DEFAULT);
            editor.putString(key, beepBeep);

        }
    }

    /**
     * optKey is an asset file name. When nothing usable is stored, that asset is parsed instead,
     * and a read failure is logged and rethrown unchecked.
     */
    private Object getJsonPref(String key, String optKey, Class clazz) {
        if (mGson == null) {
            mGson = new Gson();
        }
        String json = mSharedPreferences.getString(key, null);
        // fall back to the default JSON stored in the assets
        if (TextUtils.isEmpty(json) || json.equalsIgnoreCase("null")) {
            try {
                json = SmsShareUtils.readStreamToString(mContext.getAssets().open(optKey));
            } catch (IOException e) {
                AppLog.logException(e);
                throw new RuntimeException(e);
            }
        }
        return mGson.fromJson(json, clazz);
    }

    /**
     * Returns a deep copy, or this same object when deepCopy gives null or a class is missing, so
     * callers may end up changing the original.
     */
    @Override
    public PreferencesHelper clone() {
        try {
            PreferencesHelper result = (PreferencesHelper) SmsShareUtils.deepCopy(this);
            return result != null ? result : this;
        } catch (NoClassDefFoundError e) {
            AppLog.logException(e);
            return this;
        }


    }

    /**
     * When forced or when storage permission is needed, it uses the app's external files directory
     * if storage is mounted, else the internal files directory. Otherwise it uses the public
     * external storage root. The folder name is then appended.
     */
    public static String getDefaultAppDir(boolean force_internal) {
        String folderName = FeaturesLoader.getFeatures().getFolderName();
        String result;
        if (force_internal || SmsShareUtils.isStoragePermissionNeeded()) {
            File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? App.getAppContext().getExternalFilesDir(null) :
                    App.getAppContext().getFilesDir();
            result = new File(dir, folderName).getPath();
        } else {
            result = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folderName).getPath();
        }
        return result;
    }

    public static PreferencesHelper getInstance() {
        return (PreferencesHelper) instance;
    }

    /**
     * Returns null when no font is set or its file is gone; otherwise it builds a new Typeface
     * from the file on every call.
     */
    public Typeface getFontTypeFace() {
        if (fontPath == null || !new File(fontPath).exists()) {
            return null;
        }
        return Typeface.createFromFile(fontPath);
    }

    /**
     * Decodes from the resource id on first use when no bitmap is loaded; with -1 it returns null.
     */
    public Bitmap getBackgroundImage() {
        if (backgroundImage == null && backgroundImageResId != -1) {
            loadBackImageFromResId();
        }
        return backgroundImage;
    }

    /**
     * pageMargin is a percentage of pageWidth, truncated toward zero. For example, width 600 and
     * margin 5 gives 30.
     */
    public int getCalculatedPageMargin() {
        return (int) ((float) this.pageWidth * this.pageMargin / 100f);
    }

    /**
     * True as soon as any column's index is among cols; an empty cols always gives false.
     */
    public boolean isDataSheetColsContainsAny(int... cols) {
        for (PreferencesHelper.DataSheetColumn col : dataSheetCols) {
            if (SmsShareUtils.containsInt(cols, col.index)) {
                return true;
            }
        }
        return false;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Returns the first column with this index, or null if none.
     */
    public DataSheetColumn getDataSheetCol(int index) {
        for (DataSheetColumn col : dataSheetCols) {
            if (col.index == index) {
                return col;
            }
        }
        return null;
    }

    /**
     * Names follow the column order. For example, columns with indices 7 and 0 yield names[7] then
     * names[0].
     */
    public String[] getDataSheetHeaderNames(Context context) {
        ArrayList<String> result = new ArrayList<>();
        final String[] names = context.getResources().getStringArray(ArrayResIds.datasheet_columns);
        for (int i : getDataSheetHeaders()) {
            result.add(names[i]);
        }
        return result.toArray(new String[]{});
    }

    public Integer[] getDataSheetHeaders() {
        ArrayList<Integer> result = new ArrayList<>();
        for (DataSheetColumn i : dataSheetCols) {
            result.add(i.index);
        }
        return result.toArray(new Integer[]{});
    }

    /**
     * Replaces filenames with the resource defaults in memory only; they are stored on the next
     * save.
     */
    public void resetDefaultFileNames() {
        String json = mContext.getString(StringResIds.default_filenames);
        Type type = new TypeToken<HashMap<ParametersCategory, String>>() {
        }.getType();
        filenames = new Gson().fromJson(json, type);
    }

    /**
     * Parcels the column list as a size, with -1 for null, followed by each column wrapped as its
     * own Parcelable. fromParcel reads it back the same way, returning null for a negative size.
     */
    public static class DataSheetColumnConverter implements ParcelConverter<ArrayList<DataSheetColumn>> {

        @Override
        public void toParcel(ArrayList<DataSheetColumn> input, android.os.Parcel parcel) {
            if (input == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(input.size());
                for (DataSheetColumn c : input) {
                    parcel.writeParcelable(Parcels.wrap(c), 0);
                }
            }
        }

        @Override
        public ArrayList<DataSheetColumn> fromParcel(android.os.Parcel parcel) {
            int size = parcel.readInt();
            if(size < 0 ) return null;
            ArrayList<DataSheetColumn> list = new ArrayList<>();
            for (int i = 0;i < size; i++) {
                // Each entry is unwrapped from its DataSheetColumn wrapper, so every column comes
                // back as a separate object, even if two entries in the written list were the same
                // instance.
                DataSheetColumn col = Parcels.unwrap(parcel.readParcelable(DataSheetColumn.class.getClassLoader()));
                list.add(col);
            }
            return list;
        }
    }

    /**
     * The title mode comes from the static instance, but the name and phone come from this object.
     * In BOTH mode, name "A" and phone "1" give "A (1)", and an empty phone gives just the name.
     */
    public String myDisplayName() {
        switch (PreferencesHelper.getInstance().titlesMode) {
            case PreferencesHelper.TITLE_MODE_NAME_OR_PHONE:
                if (!TextUtils.isEmpty(myName)) {
                    return myName;
                } else {
                    return myPhone;
                }
            case PreferencesHelper.TITLE_MODE_NAME:
                return myName;
            case PreferencesHelper.TITLE_MODE_PHONE:
                return myPhone;
            case PreferencesHelper.TITLE_MODE_BOTH:
                if (!TextUtils.isEmpty(myPhone)) {
                    if (!TextUtils.isEmpty(myName)) {
                        return myName + " (" + myPhone + ")";
                    } else return myPhone;
                } else {
                    return myName;
                }
            default:
                return "";
        }
    }

    /**
     * Posted on the default EventBus after every save, once the commit has been issued.
     */
    public static class PreferencesChangedEvent {
    }



}
