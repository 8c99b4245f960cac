/*
 * Imports a theme file given as an intent's data URI. onCreate rejects a missing URI or one with
 * an empty path, then branches on the extension. A gt3 file, or one with no detectable extension,
 * is loaded and previewed. Any other file goes to ThemeCheckRunnable on a background thread, which
 * hands it to AppFeatures or shows an unsupported-extension message. Pressing import copies the
 * file into the themes directory under an unused name, loads and applies it, saves preferences,
 * then posts ThemeSavedEvent and shows a completion dialog. The error text, progress bar and
 * preview group have their visibility switched as each stage ends.
 */
package com.weltenix.smsshare2.theming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.SplashActivity;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.ids.LayoutRes;
import ids.StringRes;

import events.ThemeSavedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ImportThemeActivity extends AppCompatActivity {

    @BindView(R.id.ImportThemeActivity_preview_container)
    public Group mPreviewContainer;
    @BindView(R.id.ImportThemeActivity_preview)
    public ImageView mPreview;
    @BindView(R.id.ImportThemeActivity_theme_title)
    public TextView mThemeTitle;
    @BindView(R.id.ImportThemeActivity_progress)
    public ProgressBar mProgress;
    @BindView(R.id.error)
    public TextView mError;

    /**
     * Read from the "from_app" extra; when true, the completion dialog leaves out its button that
     * opens the app.
     */
    private boolean fromApp;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(LayoutRes.activity_import_theme);
        ButterKnife.bind(this);
        AppLog.logInfo("import Theme");

        if (getIntent() == null || getIntent().getData() == null || TextUtils.isEmpty(getIntent().getData().getPath())) {
            showError(new Exception("intent or intent data is null"));
            return;
        }

        String ext = FileUtils2.getUriExtension(this, getIntent().getData());

        AppLog.logInfo("import Theme Uri=" + getIntent().getData().toString() + ", Ext=" + ext);

        fromApp = getIntent().getBooleanExtra("from_app", false);
        // A null extension is treated like gt3 and loaded directly, not sent to the AppFeatures
        // check.
        if (ext == null || ext.equalsIgnoreCase("gt3")) {
            loadTheme(getIntent().getData().toString());
        } else {
            checkAndImport(getIntent().getData());
        }
    }

    private void loadTheme(String s) {
        ThemeManager.loadThemeAsync(this, s, new AsyncTasks.ResultCallback<Theme2>() {
            @Override
            public void onResult(Theme2 theme, Callable callable, Throwable throwable) {
                // Both a thrown error and a null theme end in the error view, so the progress bar
                // never stays up after loading.
                if (throwable != null) {
                    showError(throwable);
                } else {
                    if (theme == null) {
                        showError(new Exception("Theme2=null"));
                        return;
                    }
                    showThemePreview(theme);
                    AnalyticsTracker.trackTheme(theme.themeName);
                }
            }
        });
    }

    private void checkAndImport(Uri data) {
        // A fresh single-thread executor runs just this one check.
        Executor executor = Executors.newSingleThreadExecutor();
        // The handler is bound to the main looper, so the runnables that ThemeCheckRunnable posts
        // can touch views safely on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new ThemeCheckRunnable(this, data, handler));
    }

    /**
     * Unlike showError, this writes the given text into mError; both hide the progress bar and the
     * preview.
     */
    final void showMessage(String s) {
        mError.setVisibility(View.VISIBLE);
        mError.setText(s);
        mProgress.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
    }

    /**
     * mError keeps whatever text it already holds; only its visibility changes.
     */
    private void showError(Throwable throwable) {
        AppLog.logException(throwable);
        mError.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        throwable.printStackTrace();
    }

    private void showThemePreview(Theme2 theme2) {
        mProgress.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.VISIBLE);
        mThemeTitle.setText(theme2.themeName);
        mPreview.setImageBitmap(theme2.preview);

    }


    @OnClick(R.id.ImportThemeActivity_cancel)
    public void onCancelClicked() {
        finish();
    }

    @OnClick(R.id.ImportThemeActivity_import)
    @SuppressLint("StaticFieldLeak")
    public void onImportClicked() {
        mPreviewContainer.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        // doInBackground returns any exception instead of throwing it, so onPostExecute, running
        // on the UI thread, can show it.
        new AsyncTask<Void, Void, Throwable>() {

            @Override
            protected Throwable doInBackground(Void... voids) {
                try {
                    //import theme from the selected path
                    Uri src = getIntent().getData();
                    File destDirectory = ThemeManager.getThemesDir(ImportThemeActivity.this);
                    String fileName = FileUtils2.getUriDisplayName(ImportThemeActivity.this, src);
                    // The display name loses its extension and then every path component but the
                    // last, so the copy lands under a plain name.
                    fileName = FileUtils2.getFileNameWithoutExtension(fileName);
                    if (fileName != null) {
                        fileName = new File(fileName).getName();
                    }
                    // If "Ocean.gt3" already exists, the loop tries "Ocean(1).gt3", then
                    // "Ocean(2).gt3", and so on until it finds a free name.
                    int slot = 1;
                    File dest = new File(destDirectory, fileName + ".gt3");
                    while (dest.exists()) {
                        dest = new File(destDirectory, fileName + "(" + (slot++) + ").gt3");
                    }
                    // The canonical parent must be exactly the canonical themes directory; any
                    // other result aborts the import with IllegalArgumentException before anything
                    // is written.
                    File destParent = dest.getCanonicalFile().getParentFile();
                    if (destParent == null || !destParent.equals(destDirectory.getCanonicalFile())) {
                        throw new IllegalArgumentException("Invalid theme file name: " + fileName);
                    }
                    //now do the copy
                    InputStream in = getContentResolver().openInputStream(src);
                    OutputStream out = new FileOutputStream(dest);
                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies in 1024-byte chunks until read returns a count of zero or less.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                    //apply the theme before exits
                    Theme2 theme2 = ThemeManager.loadTheme(ImportThemeActivity.this, dest.getPath());
                    ThemeManager.applyTheme(ImportThemeActivity.this, theme2);
                    PreferencesHelper.getInstance().save(true);
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Throwable throwable) {
                if (throwable != null) {
                    showError(throwable);
                } else {
                    // The event is posted only after a successful copy and apply, before the
                    // dialog appears.
                    EventBus.getDefault().post(new ThemeSavedEvent(null, null));
                    showCompletionDialog();
                }
            }
        }.execute();

    }

    private void showCompletionDialog() {
        // RESULT_OK is set as soon as the import succeeds, before the user dismisses the dialog.
        setResult(Activity.RESULT_OK);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(StringRes.ImportThemeActivity_imported_message)
                .setNegativeButton(StringRes.Common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        // When launched from inside the app, only the OK button is offered; otherwise a second
        // button starts SplashActivity.
        if (!fromApp) {
            builder.setPositiveButton(getString(StringRes.Common_open_app_action, getString(StringRes.app_name)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ImportThemeActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
