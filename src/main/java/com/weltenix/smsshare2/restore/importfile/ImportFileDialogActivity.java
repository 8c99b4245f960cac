/*
 * Runs the import of one backup file as a dialog-styled screen that swaps between stacked panels
 * (progress, confirm, ZIP entry choice, ZIP password, default-SMS prompt, attachments folder,
 * error) through showOnly. Once the disclaimer is accepted, init picks a path by extension: a ZIP
 * is scanned off the main thread for .smsbackup entries, while a .smsbackup file goes straight to
 * confirmation. After confirming, a ZIP goes through entry selection and a password check, and a
 * .smsbackup file goes through an attachments-folder check. Both paths end in startRestore.
 * Background work runs on single-thread executors and posts results back through a main-looper
 * Handler. fileUri, zipPassword, smsBackupNames, zipAdapter and folderUri carry state between
 * these steps.
 */
package com.weltenix.smsshare2.restore.importfile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.smsshare2.DisclaimerActivity;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.restore.dialogs.RestoreDialogActivity;
import com.weltenix.smsshare2.restore.service.RestoreService;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.ZipSizeEstimator;
import com.weltenix.smsshare2.util.ZipUtils;

import backup.BackupFile;
import app.core.BaseActivity;
import app.document.DocumentFiles;
import settings.AppSettings;
import resources.DocumentStorageHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportFileDialogActivity extends BaseActivity {

    /**
     * Request code for the disclaimer screen started from onCreate. onActivityResult calls init on
     * RESULT_OK and finishes on any other result.
     */
    private static final int REQUEST_DISCLAIMER = 1233;

    // Views
    private View progressView;
    private View zipPasswordView;
    private View zipFilesView;
    private View defaultSmsView;
    private View errorView;
    private View attachmentsView;
    private View confirmView;

    // Import URI
    private Uri fileUri;
    /**
     * Attachments folder the user picks through DocumentStorageHelper. When it is non-null,
     * startRestore passes it on as the backup's attachments location.
     */
    private Uri folderUri;
    /**
     * Resolved from fileUri in init, where a null result ends in the error panel. prepareSmsBackup
     * looks up the attachments folder relative to it.
     */
    private DocumentFile documentFile;

    // Default SMS app request
    private AppSettings defaultSmsHelper;

    // SMS headers
    private HashSet<String> smsBackupNames;
    /**
     * Created only by showZipHeaders. Its checked names decide whether openZipFile shows the list
     * again and which entries startRestore restores. It stays null when a ZIP holds a single
     * .smsbackup entry or the input is a plain .smsbackup file.
     */
    private ZipHeaderAdapter zipAdapter;

    /**
     * Checks on a worker thread whether the .smsbackup file contains attachments and whether its
     * attachments folder can be written. Only when attachments exist but cannot be written does it
     * ask for a folder; otherwise it restores directly. Any exception while reading or parsing
     * ends in the error panel.
     */
    private void prepareSmsBackup() {
        showOnly(progressView);
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean hasAttachments = hasAttachments();
                    final DocumentFile df = DocumentFiles.getAttachmentsFolder(ImportFileDialogActivity.this, documentFile);
                    // A missing folder, one that does not exist and one that is read-only all
                    // count as not writable.
                    final boolean canWriteAttachments = df != null && df.exists() && df.canWrite();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasAttachments && !canWriteAttachments) {
                                showAttachments();
                            }else{
                                startRestore();
                            }
                        }
                    });
                } catch (Exception ex) {
                    AppLog.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError(R.string.file_import_error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reached from the confirm button. It repeats the extension test from init so that ZIPs go
     * through entry selection and password checking, and .smsbackup files through the attachments
     * check. An empty extension does nothing here, because init shows an error for it before
     * confirm is ever offered.
     */
    private void dispatchByFileType() {
        final String ext = FileUtils2.getUriExtension(this, fileUri);
        if (TextUtils.isEmpty(ext))
            return;
        if (ext.equalsIgnoreCase("zip")) {
            openZipFile();
        } else if (ext.equalsIgnoreCase("smsbackup")) {
            prepareSmsBackup();
        }
    }

    //Zip-related
    private boolean zipReadable;
    /**
     * Null until the user submits the password panel. Whether it is null tells showZipPassword if
     * a previous attempt has failed.
     */
    private String zipPassword = null;

    private void openZipFile() {
        // With more than one .smsbackup entry the user must pick at least one first. The headers
        // button calls back into this method, so the check runs again after selection. With
        // exactly one entry no list is shown and bf.entries stays unset.
        if (smsBackupNames.size() > 1) {
            //Check that some SMS headers were selected
            if (zipAdapter == null || zipAdapter.getCheckedItems().size() == 0) {
                showZipHeaders();
                return;
            }
        }

        showOnly(progressView);

        final Handler handler = new Handler(Looper.getMainLooper());

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The first pass checks with a null password, so an archive that reads without one
                // proceeds without a prompt. Example: the null pass fails, so the prompt shows
                // without the error line; a typed password that also fails shows the prompt again
                // with the error line.
                zipReadable = ZipUtils.checkPassword(ImportFileDialogActivity.this, fileUri, zipPassword);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!zipReadable) {
                            showZipPassword(zipPassword != null);
                        } else {
                            startRestore();
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses the whole file as one JSON array and returns true as soon as any element object has
     * an "attachments" key. An empty array returns false. Parse and I/O failures escape unwrapped
     * through rethrow and are caught in prepareSmsBackup.
     */
    private boolean hasAttachments() {
        try {
            JSONArray items = new JSONArray(FileUtils2.readTextLines(this, fileUri, -1));
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.getJSONObject(i);
                if (json.has("attachments")) {
                    return true;
                }
            }
            return false;
        } catch (Throwable throwable) {
            // rethrow never returns normally; the throw keyword only tells the compiler that this
            // path ends.
            throw rethrow(throwable);
        }
    }

    /**
     * Lists the archive's entries on a worker thread and keeps, in smsBackupNames, the names whose
     * extension is smsbackup in any letter case. Null entries and names without an extension are
     * skipped. No match, or any exception while reading, leads to the error panel; otherwise the
     * confirm panel appears.
     */
    private void scanZipEntries() {
        showOnly(progressView);

        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ZipSizeEstimator reader = new ZipSizeEstimator(fileUri, ImportFileDialogActivity.this);
                try {
                    ZipSizeEstimator.ZipEntryInfo[] entries = reader.listEntries();

                    //Get all internal ZIP file headers that end with .smsbackup extension
                    smsBackupNames = new HashSet<>();
                    // The HashSet drops duplicate names, so the list shown later has one row per
                    // distinct name, in no fixed order.
                    for (ZipSizeEstimator.ZipEntryInfo entry : entries) {
                        if (entry == null || TextUtils.isEmpty(entry.fileName)) {
                            continue;
                        }
                        String ext = FileUtils2.getExtensionFromName(entry.fileName);
                        if (TextUtils.isEmpty(ext)) {
                            continue;
                        }
                        if (ext.equalsIgnoreCase("smsbackup")) {
                            smsBackupNames.add(entry.fileName);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (smsBackupNames.size() == 0) {
                                showError(R.string.file_import_error);
                            } else {
                                showConfirm();
                            }
                        }
                    });
                } catch (Exception ex) {
                    AppLog.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError(R.string.file_import_error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Disable/enable given button and update ui
     */
    private void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.getBackground().setColorFilter(null);
            button.setAlpha(1.0f);
        } else {
            // Saturation 0 turns the background gray, and alpha 0.6 fades the button. The enabled
            // branch undoes both by clearing the filter and restoring full alpha.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            button.getBackground().setColorFilter(filter);
            button.setAlpha(0.6f);
        }
    }

    /**
     * Listeners are attached each time a panel is shown and replace any earlier ones on the same
     * views.
     */
    private void showConfirm() {
        showOnly(confirmView);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchByFileType();
            }
        });
    }

    /**
     * Called from startRestore when the app is not the default SMS app. Agreeing asks AppSettings
     * to make it the default, and once that happens the listener re-enters startRestore, which now
     * passes the check. The helper is kept in a field so that onActivityResult can hand it the
     * system's reply.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showDefaultSmsPrompt() {
        showOnly(defaultSmsView);
        findViewById(R.id.default_sms_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.default_sms_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (defaultSmsHelper == null) {
                    defaultSmsHelper = new AppSettings();
                }
                defaultSmsHelper.requestDefaultSmsApp(ImportFileDialogActivity.this, new AppSettings.DefaultSmsListener() {
                    @Override
                    public void onBecameDefault() {
                        startRestore();
                    }
                });
            }
        });
    }

    /**
     * Every panel lives in the same layout. Hiding all of them and then showing the target leaves
     * only that one visible, and passing null hides them all.
     */
    private void showOnly(View v) {
        SmsShareUtils.hideKeyboard(this);

        progressView.setVisibility(View.INVISIBLE);
        zipFilesView.setVisibility(View.INVISIBLE);
        defaultSmsView.setVisibility(View.INVISIBLE);
        zipPasswordView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        attachmentsView.setVisibility(View.INVISIBLE);
        confirmView.setVisibility(View.INVISIBLE);

        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void showZipHeaders() {
        showOnly(zipFilesView);
        final Button headersButton = (Button) findViewById(R.id.zip_headers_selected);
        final CheckBox selectAll = (CheckBox) findViewById(R.id.select_all);
        final View selectAllContainer = findViewById(R.id.select_all_container);
        // A one-element array lets the anonymous listeners share a mutable flag. The flag is
        // raised while the select-all box is synced from the adapter, so the sync does not feed
        // back. Example: with three entries all checked, unchecking one sets the box to false,
        // which without the flag would call selectAll(false) and clear the other two.
        final boolean[] suppressUpdate = new boolean[]{false};

        final RecyclerView list = (RecyclerView) findViewById(R.id.zip_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on every call, so the selection starts empty each time the list
        // is shown.
        list.setAdapter(zipAdapter = new ZipHeaderAdapter(smsBackupNames));

        // The entry list's own Cancel closes the import.
        zipFilesView.findViewById(R.id.zip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openZipFile();
            }
        });
        // Starts disabled because the new adapter has nothing checked. The selection listener
        // enables it once an entry is checked.
        setButtonEnabled(headersButton, false);

        zipAdapter.setListener(new ZipHeaderAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                boolean anyChecked = zipAdapter.getCheckedItems().size() > 0;
                setButtonEnabled(headersButton, anyChecked);

                suppressUpdate[0] = true;
                selectAll.setChecked(zipAdapter.isAllChecked());
                suppressUpdate[0] = false;
            }
        });

        // Tapping the row around the box toggles it, and that change goes through the
        // checked-change listener below.
        selectAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll.toggle();
            }
        });
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!suppressUpdate[0]) {
                    zipAdapter.selectAll(b);
                }
            }
        });
    }

    /**
     * The error line is only ever made visible here. With wrongPassword false it keeps whatever
     * visibility it already has.
     */
    private void showZipPassword(boolean wrongPassword) {
        showOnly(zipPasswordView);
        if (wrongPassword) {
            findViewById(R.id.password_error).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.zip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.zip_pass_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOnly(progressView);
                // The typed text replaces zipPassword, so an empty field is tried as an empty
                // string rather than as null.
                zipPassword = ((TextView) findViewById(R.id.password)).getText().toString();
                openZipFile();
            }
        });
    }

    /**
     * The lint suppression covers the call to showDefaultSmsPrompt, which is annotated as needing
     * KITKAT.
     */
    @SuppressLint("NewApi")
    private void startRestore() {
        // Every path into restoring passes through here, so the default-SMS check applies to ZIP
        // and .smsbackup imports alike.
        if (!AppSettings.isDefaultSmsApp(this)) {
            showDefaultSmsPrompt();
        } else {
            AppLog.logInfoForced("Restoring from ImportFileActivity", false);

            final BackupFile bf = new BackupFile();
            bf.uri = fileUri;
            bf.password = zipPassword;
            //If set, only selected items will be restored
            if (zipAdapter != null && zipAdapter.getCheckedItems().size() > 0) {
                // The live checked set is copied into a new list for the BackupFile.
                bf.entries = new ArrayList<>(zipAdapter.getCheckedItems());
            }

            if (folderUri != null) {
                bf.attachmentsUri = folderUri;
            }

            final ArrayList<BackupFile> files = new ArrayList<>();
            files.add(bf);
            // The BackupFile goes to RestoreService, and the restore dialog opens in a cleared
            // task. This screen then finishes, so the import dialog is not left behind it.
            RestoreService.start2(this, files);
            RestoreDialogActivity.startWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
    }

    /**
     * Runs once the disclaimer has been accepted. A URI that DocumentFiles cannot resolve ends in
     * the error panel. An empty extension, or one other than zip or smsbackup in any case, also
     * ends in the error panel.
     */
    private void init() {
        documentFile = DocumentFiles.fromUri(this, fileUri);
        if (documentFile == null) {
            AppLog.logInfoForced("Restore mDocIsNull", false);
            showError(R.string.file_import_error);
            return;
        }
        String name = documentFile.getName();
        String ext = FileUtils2.getUriExtension(this, fileUri);
        AppLog.logInfoForced("Restore name=" + name + ", ext=" + ext, false);

        if (TextUtils.isEmpty(ext)) {
            showError(R.string.file_import_error_unsupported_type);
            return;
        }
        if (ext.equalsIgnoreCase("zip")) {
            //If ZIP, need to find SMSBACKUP files within it
            scanZipEntries();
        } else if (ext.equalsIgnoreCase("smsbackup")) {
            // If SMSBACKUP, proceed with confirm
            showConfirm();
        } else {
            showError(R.string.file_import_error_unsupported_type);
        }
    }

    /**
     * The only action on this panel finishes the activity, so every error ends the import.
     */
    private void showError(@StringRes int errorMsgId) {
        showOnly(errorView);
        ((TextView) findViewById(R.id.error_title)).setText(errorMsgId);
        findViewById(R.id.error_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Offers three ways on. Cancel finishes. Skip restores with folderUri still null. Picking a
     * folder restores once onActivityResult receives the choice.
     */
    public void showAttachments() {
        showOnly(attachmentsView);
        findViewById(R.id.attachments_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.attachments_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRestore();
            }
        });
        findViewById(R.id.attachments_select_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentStorageHelper.pickFolder(ImportFileDialogActivity.this, null, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result is passed to the default-SMS helper when one exists, then to the
        // folder-pick handler, then to the disclaimer check.
        super.onActivityResult(requestCode, resultCode, data);

        if (defaultSmsHelper != null) {
            defaultSmsHelper.handleActivityResult(this, requestCode, resultCode, data);
        }

        DocumentStorageHelper.handleActivityResult(this, requestCode, resultCode, data, new DocumentStorageHelper.PickResultListener() {
            @Override
            public void onPicked(Uri uri) {
                folderUri = uri;
                //Once an attachments folder is picked, automatically start restore
                startRestore();
            }

            // Cancelling the folder pick changes nothing, so the attachments panel stays in place.
            @Override
            public void onCancelled() {
            }
        });

        if (requestCode == REQUEST_DISCLAIMER) {
            if (resultCode == RESULT_OK) {
                init();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the window: no title, a transparent background so that only the layout's panels
        // show, and touches outside do not close the screen.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_import_dialog);
        progressView = findViewById(R.id.dialog_progress);
        zipPasswordView = findViewById(R.id.dialog_zip_password);
        zipFilesView = findViewById(R.id.dialog_zip_files);
        defaultSmsView = findViewById(R.id.dialog_default_sms);
        errorView = findViewById(R.id.dialog_error);
        attachmentsView = findViewById(R.id.dialog_attachments);
        confirmView = findViewById(R.id.dialog_confirm);

        if (getIntent() == null) {
            showError(R.string.file_import_error);
            return;
        }

        // A share intent carries the file in EXTRA_STREAM. Otherwise the intent's data URI is
        // used, as when the file is opened directly.
        fileUri = getIntent().hasExtra(Intent.EXTRA_STREAM) ? (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM) : getIntent().getData();
        if (fileUri == null) {
            showError(R.string.file_import_error);
            return;
        }

        AppLog.logInfoForced("Restore " + fileUri, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean agreed = preferences.getBoolean("agree", false);
        // Until the disclaimer has been agreed, the progress panel shows while the disclaimer
        // screen runs, and init is then called from onActivityResult.
        if (!agreed) {
            Intent intent = new Intent(this, DisclaimerActivity.class);
            intent.putExtra("next", true);
            startActivityForResult(intent, REQUEST_DISCLAIMER);
            showOnly(progressView);
        } else {
            init();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so callers need no throws clause.
        // The cast is erased at runtime, and the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
