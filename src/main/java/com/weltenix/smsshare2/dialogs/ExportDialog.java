/*
 * Shows the files an export produced and offers to share, open or print them, or open their
 * folder. createExportIntent packs the files as URIs and the share settings as extras. onCreate
 * resolves them back into DocumentFiles and fills the indicators. The click handlers then read the
 * files list and the options. Sharing a folder runs zipAndShare, which zips on a background thread
 * while the progress panel replaces the dialog panel. The zipping flag and the volatile
 * zipCancelled flag are the only state shared between the main thread and that worker, and the
 * worker posts every view change back through a main-looper Handler.
 */
package com.weltenix.smsshare2.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintJob;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.core.BaseActivity;
import app.dialogs.DialogHelper;
import app.document.DocumentFiles;
import app.print.DocumentPrinter;
import app.print.PrintJobCallback;
import app.sharing.Exporter;

import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileBrowserHelper;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.FileViewer;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ZipArchiver;
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an export, shown as a dialog: share the files, open them (or their folder in the
 * file browser), print a single file, close. An output folder cannot be sent as it is, so sharing
 * one zips it first, with progress and cancel.
 */
public class ExportDialog extends BaseActivity {

    /**
     * Extra keys shared by createExportIntent and onCreate; both sides must use the same key for
     * each value.
     */
    private static final String EXTRA_FILES = "extra_files";
    private static final String EXTRA_OPTIONS = "extra_options";
    private static final String EXTRA_SHARE_TYPE = "extra_share_type";
    private static final String EXTRA_ZIP = "extra_zip";
    private static final String EXTRA_RESTORABLE = "extra_restorable";
    private static final String EXTRA_INCLUDE_MEDIA = "extra_include_media";

    TextView mMediaIndicator;
    CustomFontAutofitTextView mMediaIcon;
    TextView mRestoreIndicator;
    CustomFontAutofitTextView mRestoreIcon;
    View mProgressBack;
    View mDialogBack;
    View mAnimBack;
    SquareLottieAnimationView mIconAnim;
    NumberProgressBar mProgress;
    ProgressBar mIndProgress;
    TextView mProgressTitle;
    TextView mProgressDesc;
    View mMainView;
    Button mZipCancelButton;

    private final List<DocumentFile> files = new ArrayList<>();
    private ShareOptions options;
    private boolean zipEnabled;
    private boolean zipping;
    /**
     * Set by the cancel button on the main thread and polled by the zip worker through
     * shouldCancel; volatile so the worker sees the change without locking.
     */
    private volatile boolean zipCancelled;

    /**
     * The files travel as URIs, so the intent also works inside a PendingIntent.
     */
    public static Intent createExportIntent(Context context, ArrayList<DocumentFile> files, ShareOptions options, ShareTypeName type,
                                            boolean zipEnabled, boolean restorable, boolean includeMedia) {
        Intent intent = new Intent(context, ExportDialog.class);
        ArrayList<Uri> uris = new ArrayList<>();
        // Null entries are dropped here, so the list that onCreate rebuilds may be shorter than
        // the one passed in.
        for (DocumentFile f : files) {
            if (f != null) {
                uris.add(f.getUri());
            }
        }
        intent.putParcelableArrayListExtra(EXTRA_FILES, uris);
        intent.putExtra(EXTRA_OPTIONS, Parcels.wrap(options));
        intent.putExtra(EXTRA_SHARE_TYPE, type);
        intent.putExtra(EXTRA_ZIP, zipEnabled);
        intent.putExtra(EXTRA_RESTORABLE, restorable);
        intent.putExtra(EXTRA_INCLUDE_MEDIA, includeMedia);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as a service or the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // A transparent window background lets only the layout's own panel show, so the
            // activity looks like a floating dialog.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.activity_export_dialog);
        // Taps outside do not close the screen, so an in-progress zip cannot be abandoned by an
        // accidental touch.
        setFinishOnTouchOutside(false);
        // The view fields are used just below, so binding must come before any of them is touched.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(EXTRA_FILES);
        if (uris != null) {
            for (Uri uri : uris) {
                // URIs that DocumentFiles.fromUri cannot resolve are skipped. With all of them
                // unresolved, files stays empty and the share and open handlers do nothing.
                DocumentFile f = DocumentFiles.fromUri(this, uri);
                if (f != null) {
                    files.add(f);
                }
            }
        }
        options = intent.hasExtra(EXTRA_OPTIONS) ? Parcels.unwrap(intent.getParcelableExtra(EXTRA_OPTIONS)) : null;
        if (options == null) {
            // A missing or unreadable options extra falls back to defaults, so shareFiles and
            // getMimeType never see a null options.
            options = new ShareOptions();
        }
        zipEnabled = intent.getBooleanExtra(EXTRA_ZIP, false);
        boolean restorable = intent.getBooleanExtra(EXTRA_RESTORABLE, false);
        boolean includeMedia = intent.getBooleanExtra(EXTRA_INCLUDE_MEDIA, false);

        mMediaIndicator.setVisibility(includeMedia ? View.VISIBLE : View.GONE);
        mMediaIcon.setVisibility(includeMedia ? View.VISIBLE : View.GONE);
        mRestoreIndicator.setVisibility(restorable ? View.VISIBLE : View.GONE);
        mRestoreIcon.setVisibility(restorable ? View.VISIBLE : View.GONE);
        // Starts on the dialog panel; zipAndShare switches to the progress panel only while an
        // archive is being written.
        showProgressPanel(false);

        mZipCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the worker stops when ZipArchiver next asks shouldCancel,
                // and the posted result step then deletes the partial archive.
                zipCancelled = true;
            }
        });

        mIconAnim.setAnimation("anim/success.json");
        // A repeat count of 0 plays the success animation once and leaves it on its last frame.
        mIconAnim.setRepeatCount(0);
        mIconAnim.playAnimation();
    }

    private void showProgressPanel(boolean visible) {
        // The two panels are always toggled together, so exactly one of them is visible at a time.
        mProgressBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        mDialogBack.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * A single file, or an output folder to zip first, or several files at once.
     */
    void onShareClicked() {
        // The zipping guard stops a second tap from starting a parallel archive of the same
        // folder.
        if (zipping || files.isEmpty()) {
            return;
        }
        // The first directory found decides the whole action: it is zipped and shared alone, and
        // any plain files beside it are not sent.
        for (DocumentFile f : files) {
            if (f.isDirectory()) {
                zipAndShare(f);
                return;
            }
        }
        shareFiles(files);
    }

    void onFileClicked() {
        if (files.isEmpty()) {
            return;
        }
        DocumentFile first = files.get(0);
        // Only a lone plain file is opened directly. Otherwise the first entry's folder is opened,
        // or its parent for a file; a null parent falls back to the default save folder inside
        // openFolder.
        if (files.size() == 1 && !first.isDirectory()) {
            FileViewer.openFile(this, first);
        } else {
            openFolder(first.isDirectory() ? first : first.getParentFile());
        }
    }

    /**
     * Print (one file of a type DocumentPrinter prints, not an archive) and open the save folder in
     * the file browser.
     */
    void onOptionsClicked() {
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.options));
        // Printing is offered only for exactly one plain file that was not zipped and that
        // DocumentPrinter accepts. In every other case the menu holds only the open-folder item.
        final boolean printable = files.size() == 1 && !files.get(0).isDirectory() && !zipEnabled
                && DocumentPrinter.canPrint(files.get(0));
        if (printable) {
            menu.getMenu().add(0, 1, 0, R.string.print);
        }
        menu.getMenu().add(0, 2, 1, R.string.open_folder);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item 1 is added only when printable is true, so files.get(0) exists here. Any
                // other id means open-folder.
                if (item.getItemId() == 1) {
                    printFile(files.get(0));
                } else {
                    DocumentFile first = files.isEmpty() ? null : files.get(0);
                    openFolder(first == null ? null : (first.isDirectory() ? first : first.getParentFile()));
                }
                return true;
            }
        });
        menu.show();
    }

    void onCloseClicked() {
        finish();
    }

    private void openFolder(DocumentFile dir) {
        FileBrowserHelper.openFileBrowserAt(this, dir != null ? dir : Exporter.getDefaultSaveDir(this));
    }

    private void printFile(DocumentFile file) {
        try {
            // Any exception from starting the print is caught below, logged and shown as an alert;
            // the callback itself only logs that the job was created.
            DocumentPrinter.printDocument(this, file, new PrintJobCallback() {
                @Override
                public void onPrintJobCreated(PrintJob printJob) {
                    AppLog.logInfoForced("print job created for " + file.getName(), false);
                }
            });
        } catch (Exception e) {
            AppLog.logException(e);
            DialogHelper.showAlertText(this, e.getMessage());
        }
    }

    private void shareFiles(List<DocumentFile> shareFiles) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (DocumentFile f : shareFiles) {
            // Content URIs rather than the stored ones, which together with the read-grant flag
            // below let the receiving app open the files.
            uris.add(DocumentFiles.getContentUri(this, f));
        }

        Intent intent;
        // ACTION_SEND takes one URI in EXTRA_STREAM, while ACTION_SEND_MULTIPLE takes a list;
        // receiving apps expect these exact shapes.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The sharer's extras from ShareOptions travel with either action.
        intent.putExtras(options.extras);
        intent.setType(getMimeType(shareFiles));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    /**
     * The sharer's content type for the export's own files, unless they were zipped; else (as for
     * a zip) the type of the extension when all files share one; else any type.
     */
    private String getMimeType(List<DocumentFile> shareFiles) {
        // The identity check means only the export's own list qualifies: the single-zip list built
        // in zipAndShare is a new list, so its type always comes from the extension.
        if (!TextUtils.isEmpty(options.contentType) && shareFiles == files && !zipEnabled) {
            return options.contentType;
        }
        String type = null;
        for (DocumentFile f : shareFiles) {
            String ext = FileUtils2.getExtension(f);
            String t = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            if (t == null || (type != null && !type.equals(t))) {
                return "*/*";
            }
            type = t;
        }
        return type == null ? "*/*" : type;
    }

    /**
     * Zips the folder next to itself, with the zip password settings, and shares the archive. A
     * cancelled or failed archive is deleted. A folder from the intent has no parent: it is looked
     * up in the save folder the export made it in; one no longer there is shared as its files.
     */
    private void zipAndShare(DocumentFile folder) {
        // Looking the folder up again by name in its parent gives a DocumentFile that can be
        // listed and zipped in place. When the lookup finds nothing, the folder's own listing is
        // shared instead and no archive is made.
        final DocumentFile parent = folder.getParentFile() != null ? folder.getParentFile() : Exporter.getDefaultSaveDir(this);
        final DocumentFile dir = parent.findFile(folder.getName());
        if (dir == null) {
            shareFiles(new ArrayList<>(java.util.Arrays.asList(folder.listFiles())));
            return;
        }
        zipping = true;
        zipCancelled = false;
        showProgressPanel(true);
        mProgressTitle.setText(R.string.compressing);
        mProgressDesc.setText(dir.getName());
        mProgress.setProgress(0);
        // The indeterminate spinner shows until the first percent arrives, and onProgress then
        // hides it in favour of the numbered bar.
        mIndProgress.setVisibility(View.VISIBLE);

        // The archive name is made unique among the parent's files, so an existing zip of the same
        // folder is never overwritten.
        final String zipName = Exporter.makeUniqueName(dir.getName(), parent, "zip", null);
        final PreferencesHelper p = PreferencesHelper.getInstance();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-slot array, because the anonymous listener can only write to an
                // effectively final holder. It is filled on the worker and read in the runnable
                // posted after writeArchive returns.
                final Throwable[] error = new Throwable[1];
                ZipParameters params = new ZipParameters();
                String pass = null;
                // Encryption is used only when the password option is on and a non-empty password
                // is stored; otherwise the archive is written unencrypted with default parameters.
                if (p.zipUsePassword && !TextUtils.isEmpty(p.zipPassword)) {
                    pass = p.zipPassword;
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(EncryptionMethod.AES);
                    params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                }
                ZipArchiver archiver = new ZipArchiver(ExportDialog.this, zipName, parent, params, pass, new ZipArchiver.ZipProgressListener() {
                    @Override
                    public void onProgress(final int percent) {
                        // Views may only be changed on the main thread, so each percent is posted
                        // through the main-looper handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mIndProgress.setVisibility(View.GONE);
                                mProgress.setProgress(percent);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public boolean shouldCancel() {
                        return zipCancelled;
                    }
                });
                archiver.comment = getString(R.string.share_signature);
                // The folder tree must be added before writeArchive, which writes whatever was
                // added and reports progress, errors and cancel checks through the listener above.
                archiver.addTree(dir);
                archiver.writeArchive();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        zipping = false;
                        showProgressPanel(false);
                        // The archive is found by the same unique name computed before the worker
                        // started.
                        DocumentFile zip = parent.findFile(zipName);
                        // A failure, a cancel or a missing archive all end without sharing, and
                        // any partial archive is deleted. Only a failure shows an alert; a cancel
                        // closes the progress panel silently.
                        if (error[0] != null || zipCancelled || zip == null) {
                            if (zip != null) {
                                zip.delete();
                            }
                            if (error[0] != null) {
                                AppLog.logException(error[0]);
                                DialogHelper.showAlertText(ExportDialog.this, error[0].getMessage());
                            }
                            return;
                        }
                        List<DocumentFile> result = new ArrayList<>();
                        result.add(zip);
                        shareFiles(result);
                    }
                });
            }
        }).start();
    }
}
