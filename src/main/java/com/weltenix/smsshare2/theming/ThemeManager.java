/*
 * Moves visual settings between the shared PreferencesHelper instance and Theme2 objects, and
 * stores, lists, loads, shares and uploads those themes as serialized files. Saving copies
 * matching fields out of the preferences, embeds the font bytes and encodes the result to a
 * uniquely named file in the themes directory. Applying goes the other way: it copies fields into
 * the preferences and writes the font to a temporary path. Uploading runs in the background behind
 * a progress dialog, checking the server before posting and recording the theme id afterwards.
 * Saves and deletes are announced on the default EventBus.
 */
package com.weltenix.smsshare2.theming;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.dialogs.InputDialog;
import com.weltenix.smsshare2.dialogs.abstruct.ProgressDialog2;
import com.weltenix.smsshare2.dialogs.animateddialogs.SuccessAnimatedDialogActivity;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.ProgressCallback;
import com.weltenix.smsshare2.util.BufferedInputCopy;
import com.weltenix.smsshare2.util.ProgressRequestBody2;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.ServerUrls;

import ids.Messages;
import ids.Strings;
import app.dialogs.DialogHelper;
import app.fonts.FontInfo;
import events.ThemeDeletedEvent;
import events.ThemeSavedEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ThemeManager {
    /**
     * Classes that decodeTheme tries, in order, when a stream does not decode as Theme2; the first
     * one that decodes is used.
     */
    private static final Class[] themeClasses = new Class[]{ Theme.class };

    /**
     * Called after a successful upload, so the uploaded theme's id joins the stored set of shared
     * ids.
     */
    static void rememberSharedTheme(Context context, String themeId) {
        storeSharedThemeId(context, themeId);
    }

    /**
     * Posts the id as a form field to the add_download endpoint. The response body is never read,
     * so only failures raised by execute reach the caller.
     */
    public static void reportThemeDownload(Context context, String id) throws Exception {
        OkHttpClient httpClient = App.getHttpClient(context);

        FormBody formBody = new FormBody.Builder()
                .add("themeId", id)
                .build();

        Request request = new Request.Builder().url(ServerUrls.themesUrl + "/add_download")
                .post(formBody)
                .build();

        Response response = httpClient.newCall(request).execute();

    }

    /**
     * A theme missing any of font name, extension or bytes means "use the default font": the
     * temporary file is deleted and both preference fields are cleared. Otherwise the bytes are
     * written there and the path and name are recorded. A write failure is rethrown unchecked
     * before the preference fields change.
     */
    private static void applyThemeFont(Context context, Theme2 theme, PreferencesHelper pref) {
        File f = new File(FontInfo.getTempFontPath(context, theme.fontExtension, pref));
        if(TextUtils.isEmpty(theme.fontName) || TextUtils.isEmpty(theme.fontExtension) || theme.font == null){
            // reset to default font
            f.delete();
            pref.fontPath = null;
            pref.fontName = null;
        }else{
            try {
                FileUtils2.writeBytes(theme.font, f);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            pref.fontPath = f.getPath();
            pref.fontName = theme.fontName;
        }
    }

    /**
     * The whole response stream is decoded and then applied to the shared preferences instance, so
     * a downloaded theme takes effect immediately without being saved to the themes directory.
     */
    public static void downloadTheme(Context context, String url) throws Exception {
        OkHttpClient httpClient = App.getHttpClient(context);
        Request getUrlReq = new Request.Builder().url(url).get().build();
        Response getUrlRes = httpClient.newCall(getUrlReq).execute();
        ResponseBody body = getUrlRes.body();
        InputStream inputStream = body.byteStream();
        Theme2 theme = decodeTheme(inputStream);
        applyTheme(context, theme);
    }

    public static void applyTheme(Context context, Theme2 theme) {
        applyThemeToPreferences(context, theme, PreferencesHelper.getInstance());
    }

    /**
     * The previous background bitmap is recycled and cleared first, because the field copy
     * replaces it with the theme's value. The font is handled after the copy, since the theme
     * carries font bytes while the preferences need a file path. This leaves applyThemeFont's
     * fontPath and fontName as the final values.
     */
    public static void applyThemeToPreferences(Context context, Theme2 theme, PreferencesHelper pref) {
        if (pref.backgroundImage != null && !pref.backgroundImage.isRecycled()) {
            pref.backgroundImage.recycle();
            pref.backgroundImage = null;
        }

        SmsShareUtils.ObjectFieldCopier.copyMatchingFields(theme, pref);
        applyThemeFont(context, theme, pref);
    }

    /**
     * Sends the URL-encoded name and id; String.valueOf turns a null into the text "null". Returns
     * the server's "exists" integer, which uploadThemeWithDialog reads as 2 for a name clash and 1
     * for already published. A JSON "error" field becomes an exception carrying that message, and
     * a reply without "exists" also throws.
     */
    private static int checkThemeExists(Context context, String themeName, String themeId) throws Exception {
        OkHttpClient httpClient = App.getHttpClient(context);

        Request request = new Request.Builder().url(ServerUrls.themesUrl + "/check_exists?themeName="
                + URLEncoder.encode(String.valueOf(themeName), "UTF-8")
                + "&themeId=" + URLEncoder.encode(String.valueOf(themeId), "UTF-8"))
                .get()
                .build();
        Response response = httpClient.newCall(request).execute();
        JSONObject res = new JSONObject(response.body().string());
        if(res.has("error")){
            throw new Exception(res.getString("error"));
        }

        if(!res.has("exists")){
            throw new Exception("unknown error - check theme exists on server");
        }else{
            return res.getInt("exists");
        }
    }

    /**
     * Spaces become underscores and ".gt3" is appended, with numbered suffixes until no file
     * matches. Example: for "My Theme", when My_Theme.gt3 and My_Theme(1).gt3 exist, the loop
     * returns "My_Theme(2).gt3". Only the name is returned, not the full path.
     */
    private static String makeUniqueThemeFileName(String basePath, String themeName) {
        String fileName = themeName.replace(" ", "_");
        File file = new File(basePath + "/" + fileName + ".gt3");
        int i = 1;
        while (file.exists()) {
            file = new File(basePath + "/" + fileName + "(" + i + ")" + ".gt3");
            i++;
        }
        return file.getName();
    }

    /**
     * Name, author and preview are set first, then every matching field is copied from the current
     * preferences. The background bitmap is carried over explicitly when present. Font bytes are
     * embedded only when both path and name are set and the file exists; otherwise the font fields
     * stay empty, which applyThemeFont later treats as the default font.
     */
    private static Theme2 buildThemeFromPreferences(String name, String author, Bitmap prev) throws IOException {
        Theme2 theme = new Theme2();
        theme.themeAuthor = author;
        theme.themeName = name;
        theme.preview = prev;

        PreferencesHelper pref = PreferencesHelper.getInstance();
        SmsShareUtils.ObjectFieldCopier.copyMatchingFields(PreferencesHelper.getInstance(), theme);

        if (pref.backgroundImage != null) {
            theme.backgroundImage = PreferencesHelper.getInstance().backgroundImage;
        }

        if(!TextUtils.isEmpty(pref.fontPath) && !TextUtils.isEmpty(pref.fontName)){
            File file = new File(pref.fontPath);
            if (file.exists()) {
                theme.font = FileUtils2.readBytes(file);
                theme.fontExtension = FileUtils2.getExtensionFromName(pref.fontPath);
                theme.fontName = pref.fontName;
            }
        }
        return theme;
    }


    @NotNull
    public static File getThemesDir(Context context) {
        // The folder is created under the default app directory if missing, and returned whether
        // or not creation succeeded.
        String path = PreferencesHelper.getDefaultAppDir(false) + "/themes3";
        File dir = new File(path);
        dir.mkdirs();
        dir.mkdir();
        return dir;
    }

    /**
     * BufferedInputCopy lets the same bytes be re-read for each attempt: first as the current
     * Theme2, then, after any exception, as each class in themeClasses. Returns null when every
     * attempt fails. The source stream is closed in all cases and close errors are ignored.
     */
    private static Theme2 decodeTheme(InputStream stream) {
        BufferedInputCopy input = new BufferedInputCopy(stream);
        InputStream is;
        Theme2 theme = null;

        try {
            // try load current version theme
            is = input.toInputStream();
            theme = (Theme2) SerializerConfig.getConfiguration().decodeFromStream(is);

        } catch (Exception e) {
            for (Class cls : themeClasses) {
                try {
                    // this is an old version theme, load it using an old theme class
                    is = input.toInputStream();
                    Object oldTheme = cls.cast(SerializerConfig.getConfiguration().decodeFromStream(is));

                    // Seeding the new Theme2 from the current preferences means fields the old
                    // class lacks keep the user's present values; the old theme's matching fields
                    // are then laid over them.
                    theme = new Theme2();
                    SmsShareUtils.ObjectFieldCopier.copyMatchingFields(PreferencesHelper.getInstance(), theme);
                    SmsShareUtils.ObjectFieldCopier.copyMatchingFields(oldTheme, theme);
                    break;
                } catch (Exception ee) {
                }
            }
        }

        try {
            stream.close();
        } catch (IOException ignoredException) {
        }
        return theme;
    }

    public static boolean deleteThemeFile(String fullPath) {
        File f = new File(fullPath);
        // True only when the file existed and was removed, and only then is the deletion event
        // posted.
        boolean success =  f.exists() && f.delete();
        if(success) {
            EventBus.getDefault().post(new ThemeDeletedEvent());
        }
        return success;
    }

    /**
     * When assets is true, bundled entries come first as bare names, which loadTheme opens from
     * assets, followed by full paths of saved files. Throws when nothing is found. Entries are
     * dropped from the front to keep at most 30, so bundled ones go first. For example, 5 assets
     * plus 28 files gives 33 entries, and the first 3 assets are removed.
     */
    public static List<String> listThemeFiles(Context context, boolean assets) throws Exception {
        List<String> files = new ArrayList<>();

		if(assets){
			files.addAll(Arrays.asList(context.getAssets().list("themes3")));
		}

        File fileDir = getThemesDir(context);
        if(fileDir.exists() && fileDir.isDirectory()) {
            File[] fileList  = fileDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String ext = FileUtils2.getExtensionFromName(name);
                    // A prefix match, so any extension beginning with "gt3" is accepted.
                    return ext != null && ext.startsWith("gt3");
                }
            });

            for(File f : fileList){
                files.add(f.getPath());
            }
        }

        if (files.size() == 0) {
            throw new Exception("No Theme2 files");
        }

        while (files.size() > 30) {
            files.remove(0);
        }

        return files;
    }

    /**
     * Counts every entry in the directory, not only theme files.
     */
    public static boolean hasSavedThemes(Context context) {
        File dir = getThemesDir(context);
        return dir.exists() && dir.isDirectory()
                && dir.list().length > 0;
    }

    /**
     * Runs loadTheme through AsyncTasks.executeCallable so the file read and decode happen off the
     * calling thread; the decoded theme or the failure goes to callback.
     */
    public static void loadThemeAsync(final Context context, final String path,
                                      AsyncTasks.ResultCallback<Theme2> callback){

        AsyncTasks.executeCallable(new Callable<Theme2>(){
            @Override
            public Theme2 call() throws Exception {
                return loadTheme(context, path);
            }
        }, callback);
    }

    @NonNull
    public static Theme2 loadTheme(Context context, String path) throws Exception {
        long fileSize = 0;
        Theme2 theme;
        InputStream is = null;
        try {
            if(path.contains(":/")) {
                // openInputStream handles content:// and file:// uris
                Uri uri = Uri.parse(path);
                is = context.getContentResolver().openInputStream(uri);
                if(is == null){
                    throw new Exception("error opening theme: " + path);
                }
                // For URIs and assets the size comes from available() before any bytes are read;
                // for plain files it is File.length().
                fileSize = is.available() * 8L;
            }else if(path.contains("/")){
                File f = new File(path);
                is = new FileInputStream(f);
                fileSize = f.length();
            }else {
                AssetManager assetManager = context.getAssets();
                is = assetManager.open("themes3/" + path);
                fileSize = is.available() * 8L;
            }
            AppLog.logInfo("Load Theme " + path + " fileSize=" + fileSize);
            theme = (Theme2) SerializerConfig.getConfiguration().decodeFromStream(is);
            is.close();
            theme.cachedSize = fileSize;

        } catch (Exception e) {
            try {
                if (is != null) is.close();
            }catch (Exception ex){}
            throw e;
		}

        return theme;
	}

    /**
     * The background task loads the theme, asks the server whether it may be uploaded, uploads it
     * while reporting progress, and then remembers its id. onStart shows a dialog whose close
     * action cancels the task, and onFinish dismisses it. Returns the TaskResult of that run.
     */
    public static AsyncTasks.TaskResult uploadThemeWithDialog(final AppCompatActivity context,
                             final String fileName)
    {
        final ProgressDialog2 progressDialog = new ProgressDialog2(context);
        return AsyncTasks.execute(new AsyncTasks.TaskCallback() {
            private Theme2 theme;
            // Lets the nested rename-and-save callback send its failures to this outer onError,
            // since "this" inside that anonymous class refers to the nested callback.
            private AsyncTasks.TaskCallback self = this;

            @Override
            public void onFinish(AsyncTasks.TaskResult e_) {
                super.onFinish(e_);
                progressDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult e_) {
                // These message strings are the signals thrown in doInBackground and must stay
                // identical to them.
                if("published".equals(e.getMessage())){
                    DialogHelper.showAlertResWithFlag(context, Strings.theme_already_published, false);

                }else if("name exists".equals(e.getMessage())){
                    // suggest changing the name
                    InputDialog.createWithListener(context, Strings.theme_name_exists_title,
                            Strings.theme_name_exists_message, Strings.rename, Strings.cancel, theme.themeName,
                            new InputDialog.OnInputListener() {
                        @Override
                        public String validateInput(InputDialog d, String input) {
                            if(TextUtils.isEmpty(input)){
                                return App.getAppContext().getString(Strings.error_empty_theme_name);
                            }
                            return null;
                        }

                        @Override
                        public void onInputConfirmed(InputDialog dialog, String input) {
                            theme.themeName = input;
                            AsyncTasks.execute(new AsyncTasks.TaskCallback(){

                                @Override
                                public Object doInBackground() throws Exception {
                                    ThemeManager.saveThemeFile(theme, fileName);
                                    return null;
                                }

                                @Override
                                public void onError(Exception e, AsyncTasks.TaskResult e_) {
                                    self.onError(e, e_);
                                    super.onError(e, e_);
                                }

                                @Override
                                public void onSuccess(Object result, AsyncTasks.TaskResult e_) {
                                    uploadThemeWithDialog(context, fileName);
                                    super.onSuccess(result, e_);
                                }
                            });

                        }
                    });
                }else{
                    // Any other failure is logged and a generic alert is shown.
                    AppLog.logException(e);
                    DialogHelper.showAlert(context);
                    super.onError(e, e_);
                }
            }

            @Override
            public void onSuccess(Object result, AsyncTasks.TaskResult e_) {
                SuccessAnimatedDialogActivity.show(context, Messages.theme_uploaded);
                super.onSuccess(result, e_);
            }

            @Override
            public void onStart(final AsyncTasks.TaskResult a) {
                progressDialog.setCloseAction(new Runnable() {
                    @Override
                    public void run() {
                        a.cancel();
                    }
                });
                progressDialog.setMessageRes(Strings.uploading_theme);
                progressDialog.setIndeterminate(true);
                progressDialog.show(context.getSupportFragmentManager(), null);
                super.onStart(a);
            }

            @Override
            protected void onProgressUpdate(long current, long total) {
                // Division is done in float so small ratios are not truncated to zero. Example:
                // 512 of 2048 bytes gives 25. The bar stays indeterminate until the value reaches
                // exactly 100.
                int percent = (int)(current/(float)total * 100);
                progressDialog.setIndeterminate(percent != 100);
                progressDialog.setMaxProgress(100);
                progressDialog.setProgress(percent);
            }

            @Override
            public Void doInBackground() throws Exception {
                // Kept in the callback's field so the rename path in onError can edit and re-save
                // the same object.
                theme = ThemeManager.loadTheme(context, fileName);
                int alreadyExists = ThemeManager.checkThemeExists(context, theme.themeName, theme.id);
                // The server check runs before any upload bytes are sent, so a name clash or an
                // already-published theme costs no transfer.
                if(alreadyExists == 2) throw new Exception("name exists");
                if(alreadyExists == 1) throw new Exception("published");

                ThemeManager.uploadThemeFile(context, fileName, theme, new ProgressCallback() {
                    @Override
                    public void onProgress(long pos, long total) {
                        publishProgress(pos, total);
                    }
                });

                ThemeManager.rememberSharedTheme(context, theme.id);
                return null;
            }
        });
    }

    /**
     * Builds a multipart form with two parts named "files[]" that share the file's name: the theme
     * file as application/gtheme and the preview compressed as JPEG at quality 100. Name, id and
     * author follow as text fields. Unlike loadTheme, fileName is read here only as a filesystem
     * path. A reply containing errorCode becomes an exception.
     */
    public static void uploadThemeFile(Context context, String fileName, Theme2 theme, final ProgressCallback progressCallback) throws Exception {
        OkHttpClient httpClient = App.getHttpClient(context);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        File file = new File(fileName);
        Uri uri = Uri.fromFile(file);

        RequestBody fileContent = RequestBody.create(
                MediaType.parse("application/gtheme"), file);
        builder.addFormDataPart("files[]", file.getName(), fileContent);

        fileContent = RequestBody.create(
                MediaType.parse("image/jpeg"), BitmapUtils.compress(theme.preview, Bitmap.CompressFormat.JPEG, 100));

        builder.addFormDataPart("files[]", file.getName(), fileContent)
                .addFormDataPart("themeName", theme.themeName)
                .addFormDataPart("themeId", theme.id)
                .addFormDataPart("themeAuthor", theme.themeAuthor);

        MultipartBody multipartBody = builder.build();

        // Wraps the multipart body so byte counts written during the request are forwarded to
        // progressCallback, which drives the dialog percentage.
        ProgressRequestBody2 requestBody = new ProgressRequestBody2(multipartBody, new ProgressRequestBody2.ProgressListener() {
            @Override
            public void onProgress(long progressBytes, long totalBytes) {
                progressCallback.onProgress(progressBytes, totalBytes);
            }
        });

        Request request = new Request.Builder().url(ServerUrls.themesUrl + "/upload")
                .post(requestBody)
                .build();

        Response response = httpClient.newCall(request).execute();
        String s = response.body().string();
        JSONObject res = new JSONObject(s);
        if(res.has("errorCode")){
            throw new Exception("Server returned error " + res.getInt("errorCode"));
        }
	}

    /**
     * Loads a separate PreferencesHelper instance under its own key and copies its fields into a
     * fresh Theme2. That instance's storage is deleted before the theme is applied to the shared
     * instance, so the reset goes through the same path as any other theme.
     */
    public static void resetToDefaultTheme(Context context) {
		PreferencesHelper oldPref = PreferencesHelper.createInstance(context, "nothing");
		oldPref.load();

		Theme2 defaultTheme = new Theme2();
        SmsShareUtils.ObjectFieldCopier.copyMatchingFields(oldPref, defaultTheme);
        oldPref.delete();

        applyTheme(context, defaultTheme);
	}

    public static File saveNewTheme(Context context, String name, String author, Bitmap prev) throws Exception {
        Theme2 theme = buildThemeFromPreferences(name, author, prev);
        File themesFolder = getThemesDir(context);
        // The unique name is resolved against the themes folder, so an existing theme with the
        // same name is never overwritten.
        String fileName = makeUniqueThemeFileName(themesFolder.getPath(), name);
        File themeFile = new File(themesFolder, fileName);
        saveThemeFile(theme, themeFile.getPath());
        return themeFile;
    }

    /**
     * Writes over any existing file at fileName, which the rename flow relies on. The saved event
     * carries both the theme and its path.
     */
    public static File saveThemeFile(Theme2 theme, String fileName) throws Exception {
        File themeFile = new File(fileName);
        FileOutputStream os = new FileOutputStream(themeFile);
        SerializerConfig.getConfiguration().encodeToStream(os, theme);
        os.close();

        EventBus.getDefault().post(new ThemeSavedEvent(theme, fileName));
        return themeFile;
    }

    public static void shareThemeFile(Context context, String fileName, String themeName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The URI comes from FileProvider using the authority in resources, so the file must lie
        // in a location that provider is configured to serve.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                context, context.getString(Strings.file_provider_authority), new File(fileName)));
        shareIntent.setType("*/*");

        String appName = context.getString(Strings.app_name);
        String subject = context.getString(Strings.share_theme_subject, themeName, appName);
        String text = context.getString(Strings.share_theme_text, appName, context.getString(Strings.app_download_link));

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "Share File"));
    }

    /**
     * Read-copy-add-write on the shared-theme set; adding an id already present leaves the set
     * unchanged, and apply commits the change asynchronously.
     */
    private static void storeSharedThemeId(Context context, String themeId) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = p.edit();
        // copy, the set returned by getStringSet must not be modified
        Set<String> shared = new HashSet<>(p.getStringSet("pref_key_shared_themes", new HashSet<String>()));
        shared.add(themeId);
        editor.putStringSet("pref_key_shared_themes", shared);
        editor.apply();
    }
}
