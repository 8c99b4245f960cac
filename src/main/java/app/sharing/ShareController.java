/*
 * Runs the share and automation flows for one host activity. A conversation list comes in through
 * shareConversations or automateConversations, and a share type is taken from the saved format or
 * picked in a dialog. startShare then goes one of two ways. It builds an Automation through
 * schedule, storage, name and save steps, or it checks the free limit, the save folder, the theme
 * and the notification permission before startExport hands the job to ExportingService. Job
 * progress and results arrive as EventBus events filtered by exportJobId, and these drive the
 * DoubleProgressDialog and finally open the exported files. A share or automation held up by a
 * purchase or a folder pick is parked in static fields and resumed from onBillingEvent or
 * onSaveLocationPicked.
 */
package app.sharing;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;

import app.FeaturesLoader;
import app.core.BaseActivity;
import app.cloudsync.CloudStorageSetup;
import app.conversations.ConversationRepository;
import app.dialogs.ConfirmDialog;
import app.dialogs.DialogHelper;
import app.dialogs.DoubleProgressDialog;
import app.fallback.FallbackFeatures;
import app.ids.AnimRes;
import app.ids.ColorRes;
import app.ids.DrawableRes;
import ids.StringRes;
import app.document.DocumentFiles;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.ConversationsActivity;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.ui.ScheduleDialog;
import com.weltenix.smsshare2.automation.ui.storagedialog.StorageTypeChooseDialog;
import com.weltenix.smsshare2.dialogs.ExportDialog;
import com.weltenix.smsshare2.dialogs.InputDialog;
import com.weltenix.smsshare2.dialogs.NewSavedLocationDialog;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;
import com.weltenix.smsshare2.dialogs.abstruct.AnimatedDialogActivity;
import com.weltenix.smsshare2.dialogs.animateddialogs.AutomationCreatedDialogActivity;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypeDialog;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareProgressUpdateValues;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.sharer.service.ExportingService;
import com.weltenix.smsshare2.theming.Theme2;
import com.weltenix.smsshare2.theming.ThemeChooserDialog;
import com.weltenix.smsshare2.theming.ThemeListener;
import com.weltenix.smsshare2.theming.ThemeManager;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.support.ViewArticleActivity;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import events.JobCanceledEvent;
import events.JobDoneEvent;
import events.JobErrorEvent;
import events.JobOomEvent;
import events.JobPreparingEvent;
import events.JobProgressEvent;
import events.JobQueuedEvent;
import events.NoMessagesEvent;
import events.SdErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Starts sharing and automation flows for an activity.
 */
public class ShareController implements ThemeListener, DoubleProgressDialog.ProgressActionListener, ScheduleDialog.OnScheduleSetListener, InputDialog.OnInputListener, StorageTypeChooseDialog.OnStorageTypeSelectedListener {

    /**
     * Share parked while a purchase or folder pick is in progress; being static it outlives this
     * controller instance. setPendingShare keeps at most one of this and pendingAutomation set,
     * and the normal path through startShare clears both.
     */
    private static PendingShare pendingShare;
    /**
     * Automation parked while a purchase is in progress; onBillingEvent restores it into
     * automation and saves it once premium is reported.
     */
    private static Automation pendingAutomation;
    private static final String[] defaultFolderNames = {"smsbackup"};

    /**
     * Export session built by startShare for each non-automation share. startExport,
     * requestStoragePermissionIfNeeded and onSave all dereference it, so they may only run after
     * startShare has created it.
     */
    private Exporter shareSession;

    private ShareType shareType;
    private List<ConversationAndMessages> conversations;
    /**
     * Passed only to the share-started analytics call in startExport.
     */
    private int sourceIndex;
    /**
     * Holds the export's storage permission helper, but saveAutomation also reuses it for the
     * notification permission, so onRequestPermissionsResult reaches whichever helper was set
     * last.
     */
    private PermissionHelper storagePermission;
    private PermissionHelper notificationPermission;
    /**
     * Set by shareConversations or automateConversations. It picks the branch in startShare and
     * setPendingShare, and without premium it makes exceedsShareLimit return true.
     */
    private boolean automationMode;
    /**
     * True only after onSave applied a chosen theme; each terminal job event then reloads
     * PreferencesHelper and refreshes the activity.
     */
    private boolean exportFinished;
    /**
     * Options copied in startShare; showShareTypePicker passes them again when a saved format
     * skips the type dialog, so the first such call gets false for all three.
     */
    private boolean zipOutput, restorable, includeMedia;
    private final BaseActivity activity;
    private DoubleProgressDialog progressDialog;
    /**
     * Cloud storage helper that shows the storage chooser for automations; its prompt after a pick
     * is turned off in the constructor.
     */
    private CloudStorageSetup presenter;
    private Automation automation;

    /**
     * Id returned by ExportingService.startExport. Every job event handler compares against it, so
     * events for other jobs are ignored, and -1 is set once a job is handed to the background,
     * cancelled or reports no messages.
     */
    private int exportJobId;
    /**
     * Once set by the cancel button, progress events no longer touch the dialog, so its cancelling
     * state is not overwritten; startExport resets it.
     */
    private boolean cancelled = false;
    private ExportFilter exportFilter;

    /**
     * True while the system folder picker is open, so a billing event arriving meanwhile does not
     * start the parked share; onSaveLocationPicked clears it after resuming.
     */
    private boolean awaitingFolderPick = false;

    /**
     * Registers at once with the isRegistered guard, because EventBus rejects a second
     * registration; sticky events such as billing or cancel results are delivered straight away.
     */
    public ShareController(BaseActivity activity) {
        this.activity = activity;
        presenter = new CloudStorageSetup(activity);
        presenter.setPromptAfterPick(false);

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }
    /**
     * Entered again from the permission callback or the theme dialog, so it must stay repeatable.
     * The progress dialog is indeterminate, and this controller listens to it, with the primary
     * button moving the job to the background and the secondary one cancelling it.
     */
    private void startExport() {

        AppLog.logInfoForced("prepareShare", false);
        // When a permission confirm is shown this returns early; a later grant calls startExport
        // again, while a denial drops the export.
        if (requestStoragePermissionIfNeeded()) return;

        cancelled = false;
        progressDialog = new DoubleProgressDialog();
        progressDialog.setTitle(activity.getString(StringRes.preparing_export));
        progressDialog.setIndeterminate(true);
        progressDialog.setSecondaryButtonVisible(true);
        progressDialog.setPrimaryButtonVisible(true);
        progressDialog.setProgressVisible(false);

        progressDialog.showInActivity(activity);
        progressDialog.setListener(this);

        AnalyticsTracker.logShareStarted(BillingHelper.getInstance().hasPremium(), shareType.typeName, sourceIndex);

        // Hands the service a clone rather than the held filter object; a null filter stays null.
        ExportFilter filter = exportFilter == null ? null : exportFilter.clone();
        exportJobId = ExportingService.startExport(activity, shareType, zipOutput, restorable, includeMedia, conversations, filter, shareSession.getPreferences());
    }

    /**
     * Runs the task straight away with permission, otherwise after the rationale dialog. That
     * dialog runs it on grant, denial and skip alike, so the permission only delays the task and
     * never blocks it.
     */
    private void runIfPermitted(final Runnable run) {
        if (storagePermission.hasAllPermissions()) {
            run.run();
        } else {
            showStoragePermissionRationale(run);
        }
    }

    /**
     * Returns true when it has taken over the flow with a confirm dialog, and false when the
     * session needs no permissions (null or empty) or all are held. A new helper replaces
     * storagePermission each time so result forwarding reaches the current one.
     */
    private boolean requestStoragePermissionIfNeeded() {

        String[] requiredPermissions = shareSession.getRequiredPermissions();
        if (requiredPermissions != null && requiredPermissions.length > 0) {

            storagePermission = new PermissionHelper(activity, requiredPermissions);
            if (!storagePermission.hasAllPermissions()) {

                ConfirmDialog.showSimpleConfirm(activity, shareSession.getTitleResId(), new Runnable() {
                    @Override
                    public void run() {
                        storagePermission.setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(PermissionHelper helper, String[] permissions) {
                                startExport();
                            }

                            @Override
                            public void onPermissionsDenied(PermissionHelper helper, String[] permissions) {
                            }
                        });
                        storagePermission.requestPermissions();
                    }
                });

                return true;
            }
        }

        return false;
    }

    /**
     * A missing BillingHelper counts as over the limit, and so does automation without premium.
     * One conversation is measured by its loaded messages if present, otherwise by conversation.kind
     * (the message count the fetcher stores there). Several conversations add up kind only and stop
     * at the first overflow. With a max of 100, counts of 60 and 50 return true at the second one.
     * The comparison is strict, so exactly the max passes, and an empty list returns false.
     */
    private boolean exceedsShareLimit() {
        BillingHelper in = BillingHelper.getInstance();
        if (in == null) return true;

        if (!BillingHelper.getInstance().hasPremium()) {
            // not premium
            if (automationMode) return true;
            if (conversations.size() == 1) {
                if (conversations.get(0).messages == null) {
                    return conversations.get(0).conversation.kind > FeaturesLoader.getFeatures().getMaxShares();
                } else {
                    return conversations.get(0).messages.size() > FeaturesLoader.getFeatures().getMaxShares();
                }
            } else if (conversations.size() > 1) {
                int shares = 0;
                for (ConversationAndMessages cam : conversations) {
                    shares += cam.conversation.kind;
                    if (shares > FeaturesLoader.getFeatures().getMaxShares()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Pairs with startPresenter: unregisters the presenter's result launchers, for example when
     * the host stops.
     */
    public void stopPresenter() {
        if (presenter != null) {
            presenter.unregisterLaunchers();
        }
    }

    public void startPresenter() {
        // Registers the presenter's launchers; presenter is always set by the constructor, so no
        // null check is needed here.
        presenter.registerLaunchers();
    }

    /**
     * Cancels any storage provider flow the presenter has open when the host resumes.
     */
    public void resumePresenter() {
        if (presenter != null) {
            presenter.cancelProvider();
        }
    }

    /**
     * Forwards the result of the new saved location dialog to the presenter.
     */
    public void onSavedLocationCreated(NewSavedLocationDialog dialog, AutomationDestination destination) {
        presenter.onLocationSaved(dialog, destination);
    }

    /**
     * Replaces any earlier destinations with just this one and moves the automation flow on to
     * naming. It requires automation to have been built by startShare in automation mode.
     */
    public void addSaveLocation(AutomationDestination destination) {
        automation.saveLocations = new ArrayList<>();
        automation.saveLocations.add(destination);

        showAutomationNameInput();
    }

    /**
     * Checks run in a fixed order: automation mode, then the free limit, then the first-time save
     * folder. Only when none of them diverts the flow are the parked items cleared and the export
     * set up.
     */
    public void startShare(ShareType st, boolean zipOutput, boolean restorable, boolean includeMedia) {

        // Without a conversation list there is nothing to share, so only an alert is shown.
        if (conversations == null) {
            DialogHelper.showAlert(activity);
            return;
        }

        if (automationMode) {
            automation = new Automation();
            // Ids are stored only when the selection is empty or differs in size from the
            // repository's full list; null means all conversations. With 40 in the repository,
            // picking 40 stores null and picking 12 stores 12 ids, and the set drops duplicate
            // ids.
            if (conversations.size() <= 0 || conversations.size() != ConversationRepository.getInstance().getConversations().size()) {
                Set<String> set = new HashSet<>();
                for (ConversationAndMessages cam : conversations) {
                    set.add(cam.conversation.id);
                }
                automation.conversationIds = set.toArray(new String[0]);
            } else {
                automation.conversationIds = null;
            }

            // Stores the enum ordinal, so the meaning of a saved automation depends on the
            // declaration order of ShareTypeName.
            automation.shareType = st.typeName.ordinal();
            automation.shouldZip = zipOutput;
            automation.isRestorable = restorable;
            automation.addMedia = includeMedia;

            exportFinished = false;
            // The automation continues in onScheduleSet, then the storage chooser, addSaveLocation
            // and the name input.
            showScheduleDialog();
            return;
        } else if (exceedsShareLimit()) {
            // The PendingShare is built from the arguments because the fields below are not yet
            // assigned at this point.
            showPurchaseDialog(new PendingShare(st, zipOutput, restorable, includeMedia));
            return;
        } else if (shouldShowSaveLocationDialog()) {
            showSaveLocationDialog(new PendingShare(st, zipOutput, restorable, includeMedia));
            return;
        } else {
            // Clears parked items so that a later billing or folder result cannot replay a share
            // that is now starting.
            pendingAutomation = null;
            pendingShare = null;
        }

        shareType = st;
        this.zipOutput = zipOutput;
        this.includeMedia = includeMedia;
        this.restorable = restorable;

        exportFinished = false;

        // The session gets its own clone of the preferences, so a theme applied in onSave changes
        // only this export and not the global PreferencesHelper.
        shareSession = new Exporter(st, conversations, activity, restorable, zipOutput, includeMedia,
                PreferencesHelper.getInstance().clone());


        // The export then resumes from onSave or onApply once the theme dialog closes.
        if (PreferencesHelper.getInstance().showThemeDialog && shareSession.needsFullLoad()) {
            ThemeChooserDialog.showForType(activity.getSupportFragmentManager(), 2);
        } else {
            // Only Android 13 and later have the runtime notification permission. Grant, denial
            // and the negative button all call startExport, so asking never blocks the export.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermission = new PermissionHelper(activity, Manifest.permission.POST_NOTIFICATIONS);
                notificationPermission.setCallback(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(PermissionHelper helper, String[] permissions) {
                        startExport();
                    }

                    @Override
                    public void onPermissionsDenied(PermissionHelper helper, String[] permissions) {
                        startExport();
                    }
                });
                if (!notificationPermission.hasAllPermissions()) {
                    ConfirmDialog.showConfirm(activity, StringRes.notification_permission_message, StringRes.notification_permission_title, new Runnable() {
                        @Override
                        public void run() {
                            notificationPermission.requestPermissions();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            startExport();
                        }
                    });
                } else {
                    startExport();
                }
            } else {
                startExport();
            }
        }
    }

    /**
     * The automation is persisted and scheduled before any permission prompt, so the prompt only
     * delays the confirmation screen. On Android 13 and later the notification helper is stored in
     * storagePermission so forwarded results reach it.
     */
    private void saveAutomation() {
        automation.saveAndSchedule(App.getAppContext());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storagePermission = new PermissionHelper(activity, Manifest.permission.POST_NOTIFICATIONS);
            runIfPermitted(new Runnable() {
                @Override
                public void run() {
                    showAutomationCreated();
                }
            });
        } else {
            showAutomationCreated();
        }
    }

    /**
     * The user's choice comes back through onScheduleSet.
     */
    private void showScheduleDialog() {

        FragmentManager fm = activity.getSupportFragmentManager();
        ScheduleDialog.newInstanceForAutomation(fm, activity.getString(StringRes.schedule_title));
    }

    /**
     * Re-enters startShare, so every check runs again. After premium is bought the limit passes,
     * and after a folder is picked the save-location dialog is skipped because its preference is
     * false.
     */
    public void startPendingShare(PendingShare ps) {
        if (ps != null) {
            startShare(ps.shareType, ps.shouldZip, ps.isRestorable, ps.addMedia);
        }
    }

    /**
     * In automation mode the argument is ignored and the current automation is parked instead;
     * otherwise the share is parked and any parked automation is dropped.
     */
    private void setPendingShare(PendingShare ps) {
        if (automationMode) {
            pendingAutomation = automation;
            pendingShare = null;
        } else {
            pendingShare = ps;
            pendingAutomation = null;
        }
    }

    /**
     * Read only when startExport runs, so it must be set before the share starts to take effect.
     */
    public void setExportFilter(ExportFilter filter) {
        this.exportFilter = filter;
    }

    /**
     * Entry point for one-off sharing; the list is kept as given and read later by startShare and
     * exceedsShareLimit.
     */
    public void shareConversations(List<ConversationAndMessages> cs) {
        automationMode = false;
        conversations = cs;

        showShareTypePicker();
    }

    /**
     * Same entry as shareConversations but turns on automation mode, so startShare builds a
     * scheduled Automation instead of exporting.
     */
    public void automateConversations(List<ConversationAndMessages> cs) {
        automationMode = true;
        conversations = cs;

        showShareTypePicker();
    }

    /**
     * The preference defaults to true until onSaveLocationPicked writes false. The dialog is shown
     * only while SmsShareUtils also reports that storage permission is needed.
     */
    private boolean shouldShowSaveLocationDialog() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_show_save_location_dialog1", true)
                && SmsShareUtils.isStoragePermissionNeeded();
    }

    /**
     * Opens the help-article viewer for the given article id with a custom transition; NEW_TASK
     * lets it start in its own task.
     */
    private void openHelpArticle(long article) {
        Intent intent = new Intent(activity, ViewArticleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("article_simple", new SimpleArticle(article, null));
        activity.startActivity(intent);
        activity.overridePendingTransition(AnimRes.enter, AnimRes.exit);
    }


    private void openExportedFiles(ArrayList<DocumentFile> files, ShareOptions options, boolean zipEnabled, boolean restorable, boolean includeMedia, ShareTypeName type) {

        Intent intent = ExportDialog.createExportIntent(activity, files, options, type, zipEnabled, restorable, includeMedia);
        activity.startActivity(intent);
    }

    /**
     * Moves the running job to the background service and drops the dialog. Setting exportJobId to
     * -1 makes this controller ignore the job's later events, so JobDoneEvent will not open its
     * files here. The toast sits at the top, 20 dp down.
     */
    public void finishExportWithToast() {

        if (exportJobId != -1) {
            ExportingService.moveToBackground(activity, exportJobId);
        }
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        exportJobId = -1;
        Toast customToast = Toasty.custom(activity,
                StringRes.export_in_background,
                DrawableRes.toastIcon,
                ColorRes.toastTint,
                Toast.LENGTH_SHORT, true, false);
        customToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) SmsShareUtils.dpToPx(20, activity));
        customToast.show();
    }

    /**
     * With a tracked job this is the cancel action: the dialog switches to an indeterminate
     * cancelling state with no buttons and stays until JobCanceledEvent dismisses it. With no job
     * it just closes the dialog.
     */
    @Override
    public void onSecondaryClick() {
        if (exportJobId != -1) {
            cancelled = true;
            if (progressDialog != null) {
                progressDialog.setTitle(activity.getString(StringRes.cancelling));
                progressDialog.setTopText(null);
                progressDialog.setBottomText(null);
                progressDialog.setDetailText(null);
                progressDialog.setProgressVisible(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setSecondaryButtonVisible(false);
                progressDialog.setPrimaryButtonVisible(false);
            }
            Log.i("testlog", "ExportingService.cancel " + exportJobId);
            ExportingService.cancelExport(activity, exportJobId);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClose2() {

    }

    /**
     * The background action. On Android 13 and later without notification permission it first
     * asks; only a grant moves the job to the background, while denial or declining the confirm
     * leaves the dialog open.
     */
    @Override
    public void onPrimaryClick() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission = new PermissionHelper(activity, Manifest.permission.POST_NOTIFICATIONS);
            notificationPermission.setCallback(new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(PermissionHelper helper, String[] permissions) {
                    finishExportWithToast();
                }

                @Override
                public void onPermissionsDenied(PermissionHelper helper, String[] permissions) {
                }
            });
            if (!notificationPermission.hasAllPermissions()) {
                ConfirmDialog.showSimpleConfirm(activity, StringRes.notification_permission_background, new Runnable() {
                    @Override
                    public void run() {
                        notificationPermission.requestPermissions();
                    }
                });
                return;
            }
        }

        finishExportWithToast();
    }



    /**
     * Copies the schedule into the automation built by startShare, which must exist, then moves on
     * to the storage chooser.
     */
    @Override
    public void onScheduleSet(int repeatMode, int[] days, int time, boolean waitForWifi, boolean doNotRunOnLowBattery, boolean onlyWhenCharging, boolean waitForIdle) {
        automation.repeatMode = repeatMode;
        automation.days = days;
        automation.time = time;
        automation.waitForWifi = waitForWifi;
        automation.doNotRunOnLowBattery = doNotRunOnLowBattery;
        automation.onlyWhenCharging = onlyWhenCharging;
        automation.waitForIdle = waitForIdle;
        refreshSchedule();
    }


    private void refreshSchedule() {
        // Show the storage location chooser
        presenter.showStorageChooser();
    }

    /**
     * The presenter may already be gone, so the selected storage type is forwarded only when it
     * exists.
     */
    @Override
    public void onStorageTypeSelected(int type) {
        if(presenter != null) {
            presenter.selectType(type);
        }
    }

    /**
     * Passes automation.dbId, read after saveAndSchedule in saveAutomation, to the confirmation
     * screen. Only a ConversationsActivity host leaves selection mode.
     */
    private void showAutomationCreated() {

        Intent i = AnimatedDialogActivity.createIntent(activity, AutomationCreatedDialogActivity.class);
        i.putExtra("extra_automation_id", automation.dbId);

        activity.startActivity(i);
        if(activity instanceof ConversationsActivity) {
            ((ConversationsActivity)activity).exitSelectionMode();
        }
    }

    /**
     * Pre-fills the name from AutomationHelper; the input is checked by validateInput and then
     * handled by onInputConfirmed.
     */
    private void showAutomationNameInput() {

        InputDialog.create(activity, StringRes.automation_name_title, StringRes.automation_name_message, StringRes.automation_name_hint, StringRes.automation_name_title, AutomationHelper.getDefaultName(App.getAppContext(), automation));
    }

    /**
     * Returning null accepts the input. An empty name or one already used by an automation returns
     * the matching error text, and the input is checked exactly as typed.
     */
    @Override
    public String validateInput(InputDialog dialog, String input) {

        String error = null;
        if (TextUtils.isEmpty(input)) {
            error = App.getAppContext().getString(StringRes.automation_name_empty);
        } else if (AutomationHelper.hasAutomationNamed(input)) {
            error = App.getAppContext().getString(StringRes.automation_name_exists);
        }
        return error;
    }

    /**
     * The name is set before the limit check so a parked automation keeps it. Null is passed
     * because setPendingShare ignores its argument in automation mode, and without premium this
     * mode always goes to the purchase dialog.
     */
    @Override
    public void onInputConfirmed(InputDialog dialog, String input) {
        automation.name = input;
        if(exceedsShareLimit()) {
            showPurchaseDialog(null);
        } else {
            saveAutomation();
        }
    }

    /**
     * Grant, deny and skip all run the runnable, so this dialog explains the request but never
     * blocks the task that follows.
     */
    private void showStoragePermissionRationale(final Runnable runnable) {

        new AlertDialog.Builder(activity)
                .setMessage(StringRes.notification_permission_rationale)
                .setPositiveButton(StringRes.grant_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storagePermission.setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(PermissionHelper helper, String[] permissions) {
                                runnable.run();
                            }

                            @Override
                            public void onPermissionsDenied(PermissionHelper helper, String[] permissions) {
                                runnable.run();
                            }
                        });
                        storagePermission.requestPermissions();
                    }
                })
                .setNegativeButton(StringRes.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        runnable.run();
                    }
                })
                .create().show();
    }


    /**
     * The dialog cannot be cancelled and has a single button, so its only exit is the folder
     * picker.
     */
    private void showSaveLocationDialog(final PendingShare share) {

        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                .setTitle(StringRes.save_location_title)
                .setMessage(StringRes.save_location_message)
                .setCancelable(false);

        builder.addButton(activity.getString(StringRes.choose_folder),
                -1,
                -1,
                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        openFolderPicker(share);
                    }
                });

        CFAlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets the flag and parks the share before launching, because the result comes back later
     * through onSaveLocationPicked. Persistable and prefix grant flags let the chosen tree stay
     * writable across restarts. If no app handles the intent, an alert is shown.
     */
    private void openFolderPicker(PendingShare share) {

        awaitingFolderPick = true;
        setPendingShare(share);

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        try {
            activity.startActivityForResult(intent, 3429);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showAlertRes(activity, StringRes.folder_picker_missing);
        }
    }

    /**
     * The host must forward its activity result here. Other request codes or a cancelled pick are
     * ignored, and the share stays parked.
     */
    public void onSaveLocationPicked(int requestCode, int resultCode, Intent data) {
        if(requestCode == 3429 && resultCode == Activity.RESULT_OK) {

            Uri treeUri = data.getData();

            // Releases every grant persisted earlier so that only the newly chosen tree keeps a
            // persisted permission.
            for(UriPermission perm : activity.getContentResolver().getPersistedUriPermissions()) {
                activity.getContentResolver().releasePersistableUriPermission(perm.getUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            activity.grantUriPermission(activity.getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // Stops the save-location dialog from coming back, which also lets the resumed share
            // below pass that check.
            editor.putBoolean("key_show_save_location_dialog1", false);
            editor.apply();

            // Stores the tree's path as the app-wide save location and saves the preferences.
            PreferencesHelper.getInstance().saveLocation = DocumentFiles.getPathFromTreeUri(App.getAppContext(), treeUri);
            PreferencesHelper.getInstance().save(true);

            startPendingShare(pendingShare);
            awaitingFolderPick = false;
        }
    }

    /**
     * The share is parked only when the user starts a subscription or purchase. The flow resumes
     * from onBillingEvent when premium changes, and the link opens a help article.
     */
    private void showPurchaseDialog(PendingShare share) {

        PurchaseDialog.show(activity).setListener(new PurchaseDialog.PurchaseListener() {
            @Override
            public void onSubscribe(PurchaseDialog dialog) {
                setPendingShare(share);
                BillingHelper.getInstance().subscribe(activity);
            }

            @Override
            public void onLinkClicked(PurchaseDialog dialog) {
                openHelpArticle(4408256022674L);
            }

            @Override
            public void onPurchase(PurchaseDialog dialog) {
                setPendingShare(share);
                BillingHelper.getInstance().purchasePremium(activity);
            }
        });
    }


    /**
     * With the checkbox ticked the theme dialog is turned off for later shares. The loading dialog
     * is shown while the theme loads in the background. On success the theme is written into the
     * session's cloned preferences, an apply failure is only logged and the export still starts,
     * and exportFinished makes terminal events reload the global preferences. On a load failure an
     * alert is shown and no export starts.
     */
    @Override
    public void onSave(ThemeChooserDialog dialog, String themePath) {

        if (dialog.isCheckBoxChecked()) {
            PreferencesHelper.getInstance().showThemeDialog = false;
            PreferencesHelper.getInstance().save(false);
        }

        if (progressDialog == null) {
            progressDialog = new DoubleProgressDialog();
        }

        progressDialog.setTitle(activity.getString(StringRes.loading_theme));
        progressDialog.setTopText(null);
        progressDialog.setDetailText(null);
        progressDialog.setProgressVisible(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setSecondaryButtonVisible(false);
        progressDialog.setPrimaryButtonVisible(false);
        progressDialog.showInActivity(activity);

        ThemeManager.loadThemeAsync(activity, themePath, new AsyncTasks.ResultCallback<Theme2>() {
            @Override
            public void onResult(Theme2 result, Callable task, Throwable ex) {
                // The loading dialog is dismissed first because startExport creates a fresh
                // progress dialog of its own.
                progressDialog.dismiss();
                if (ex == null) {
                    PreferencesHelper preferences = shareSession.getPreferences();
                    try {
                        ThemeManager.applyThemeToPreferences(App.getAppContext(), result, preferences);
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                    exportFinished = true;
                    startExport();
                    AnalyticsTracker.logThemeApplied(result.themeName);
                } else {
                    DialogHelper.showAlertRes(activity, StringRes.theme_load_failed);
                    AppLog.logException(ex);
                }
            }
        });
    }

    /**
     * Exports with the session preferences as cloned, without loading a theme.
     */
    @Override
    public void onApply(ThemeChooserDialog dialog) {

        if (dialog.isCheckBoxChecked()) {
            PreferencesHelper.getInstance().showThemeDialog = false;
            PreferencesHelper.getInstance().save(true);
        }

        startExport();
    }

    /**
     * Pair these with the host lifecycle; both are guarded so repeated calls are harmless.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky, so a result posted while this controller was not registered is still delivered when
     * it registers. The tracked job ends here: the dialog closes, the id resets and a no-messages
     * alert is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNoMessagesEvent(final NoMessagesEvent e) {

        if (e.jobId == exportJobId) {
            if(progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
            exportJobId = -1;
            if(exportFinished) {
                PreferencesHelper.getInstance().load();
                activity.refresh();
            }
            DialogHelper.showAlertResWithFlag(activity, StringRes.no_messages, false);
        }

    }

    /**
     * Closes the dialog and lets showExportError pick the message by error type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedErrorEvent(final JobErrorEvent e) {
        if (e.jobId == exportJobId) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            showExportError(e.error, shareType.typeName);

            if(exportFinished) {
                PreferencesHelper.getInstance().load();
                activity.refresh();
            }
        }
    }

    /**
     * The cancel button is visible only when the job reports that it can still be cancelled at
     * this stage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedEventPreparing(final JobPreparingEvent e) {
        if (e.jobId == exportJobId) {
            progressDialog.setTitle(activity.getString(StringRes.preparing_export));
            progressDialog.setTopText(null);
            progressDialog.setDetailText(null);
            progressDialog.setIndeterminate(true);
            progressDialog.setSecondaryButtonVisible(e.cancelable);
        }
    }

    /**
     * Shows the job's place in the queue in the top text and keeps the cancel button available.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedEventQueued(JobQueuedEvent e) {
        if (e.jobId == exportJobId) {
            progressDialog.setTitle(activity.getString(StringRes.export_queued));
            progressDialog.setTopText(activity.getString(StringRes.queue_position, e.position));
            progressDialog.setIndeterminate(true);
            progressDialog.setSecondaryButtonVisible(true);
            progressDialog.setProgressVisible(false);
        }
    }

    /**
     * Negative max or progress values, a null indeterminate flag and an empty status mean "leave
     * as is". The main bar shows only when totalProgress is at least 0 and maxTotalProgress is
     * above 0; for example 3 and 10 show 3 of 10, and otherwise showTotal decides visibility. The
     * bottom text is always replaced, even with null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedProgressEvent(final JobProgressEvent ps) {

        if (ps.jobId == exportJobId) {
            if (!cancelled && progressDialog != null) {
                ShareProgressUpdateValues values = ps.values;
                if (values.isIndeterminate != null) {
                    progressDialog.setIndeterminate(values.isIndeterminate);
                }

                if(values.max >= 0) {
                    progressDialog.setSubMax(values.max);
                }
                if(values.progress >= 0) {
                    progressDialog.setSubProgress(values.progress);
                }
                if (!TextUtils.isEmpty(values.status)) {
                    progressDialog.setTopText(values.status);
                }
                if (values.progressText != null) {
                    progressDialog.setDetailText(values.progressText);
                }


                if (values.totalProgress >= 0 && values.maxTotalProgress > 0) {
                    progressDialog.setProgressVisible(true);
                    progressDialog.setMainMax(values.maxTotalProgress);
                    progressDialog.setMainProgressValue(values.totalProgress);
                } else {
                    progressDialog.setProgressVisible(values.showTotal);
                }
                progressDialog.setBottomText(values.status2);
            }
        }
    }

    /**
     * Sticky like the no-messages event. This closes the dialog that onSecondaryClick left in its
     * cancelling state and clears the job id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onExportedCancelEvent(JobCanceledEvent e) {

        if (e.jobId == exportJobId) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
                progressDialog = null;
            }
            exportJobId = -1;
            if(exportFinished) {
                PreferencesHelper.getInstance().load();
                activity.refresh();
            }
        }
    }

    /**
     * Shows the out-of-memory alert with its help article and logs the event to analytics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedOOMErrorEvent(final JobOomEvent e) {

        if (e.jobId == exportJobId) {
            progressDialog.dismissAllowingStateLoss();
            DialogHelper.showAlertWithOptions(activity, StringRes.export_out_of_memory, -1, 115002813153L);
            AnalyticsTracker.logExportOom();
            if(exportFinished) {
                PreferencesHelper.getInstance().load();
                activity.refresh();
            }
        }
    }

    /**
     * Shows the storage card error alert with its help article.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedSDErrorEvent(final SdErrorEvent e) {

        if (e.jobId == exportJobId) {
            progressDialog.dismissAllowingStateLoss();
            DialogHelper.showAlertWithOptions(activity, StringRes.export_sd_error, -1, 360017059059L);
            if(exportFinished) {
                PreferencesHelper.getInstance().load();
                activity.refresh();
            }
        }
    }

    /**
     * The preference reload runs for any job when exportFinished is set, but files are opened only
     * for the tracked job. A job moved to the background has id -1 here, so its completion opens
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportedEventDone(JobDoneEvent e) {

        PreferencesHelper preferences = PreferencesHelper.getInstance();
        if(exportFinished) {
            preferences.load();
            activity.refresh();
        }

        if (exportJobId == e.jobId) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }

            openExportedFiles(new ArrayList<>(e.files), e.options, e.shouldZip, e.isRestorable, e.addMedia, shareType.typeName);
        }
    }

    /**
     * Sticky, so the latest billing event is delivered again on registration. A parked share takes
     * priority over a parked automation, and resumption waits while the folder picker is open.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBillingEvent(BillingHelper.BillingEvent e) {
        switch (e.action) {
            case PREMIUM_CHANGED:
                if(!awaitingFolderPick) {
                    if (BillingHelper.getInstance().hasPremium()) {
                        if (pendingShare != null) {
                            startShare(pendingShare.shareType, pendingShare.shouldZip, pendingShare.isRestorable, pendingShare.addMedia);
                            pendingShare = null;
                        } else if(pendingAutomation != null) {
                            automation = pendingAutomation;
                            saveAutomation();
                            pendingAutomation = null;
                        }
                    }
                }
                break;
            case ERROR:
                switch (e.result.getResponseCode()) {
                    case 3:
                        Toast.makeText(activity, StringRes.billing_unavailable, Toast.LENGTH_LONG).show();
                        FallbackFeatures.getInstance();
                        throw null;
                    case 2:
                        Toast.makeText(activity, StringRes.billing_service_unavailable, Toast.LENGTH_LONG).show();
                        break;
                    // Logs the response code and debug message, wrapped so that a failure while
                    // building or logging it is itself logged, then shows a purchase error dialog
                    // with a help article.
                    default:
                        try {
                            AppLog.logException(new Exception("Purchase Error: resCode=" + e.result.getResponseCode() + " , msg=" + e.result.getDebugMessage()));
                        } catch (Exception ex) {
                            AppLog.logException(ex);
                        }
                        DialogHelper.showAlertWithOptions(activity, StringRes.purchase_error, -1, 115004318314L);
                        break;

                }
                break;

        }
    }

    /**
     * A null error shows nothing. A message containing ENOSPC, the POSIX no-space error name, gets
     * the out-of-space dialog without logging; any other error is logged and gets the generic
     * failure dialog.
     */
    private void showExportError(Throwable error, ShareTypeName type) {
        if(error != null) {
            if ( !TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("ENOSPC")) {
                DialogHelper.showAlertWithOptions(activity, StringRes.export_no_space, StringRes.export_failed, 115004131054L);
            } else {
                AppLog.logException(error);
                DialogHelper.showAlertWithOptions(activity, StringRes.export_not_completed, StringRes.export_failed, 115003325333L);

            }
        }
    }

    /**
     * Forwards to both helpers, because either the storage or the notification helper may have a
     * request pending.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grandResults) {
        PermissionHelper permission = storagePermission;
        if (permission != null) {
            permission.onPermissionsResult(requestCode, permissions, grandResults);
        }
        permission = notificationPermission;
        if (permission != null) {
            permission.onPermissionsResult(requestCode, permissions, grandResults);
        }
    }


    /**
     * The features adapter is used when present, else a local one. A saved shareFormat from 1 to 7
     * maps to a type and starts the share straight away, for example 2 to HTML. Any other value,
     * or a type the adapter cannot find, opens ShareTypeDialog.
     */
    private void showShareTypePicker() {

        ShareType typeort = null;
        PreferencesHelper preferences = PreferencesHelper.getInstance();
        ShareTypesAdapter adapter = FeaturesLoader.getFeatures().getShareTypeAdapter();
        if (adapter == null) {
            adapter = new ShareTypesAdapter(activity);
        }
        switch (preferences.shareFormat) {
            case 7:
                typeort = adapter.findShareType(ShareTypeName.TEXT);
                break;
            case 2:
                typeort = adapter.findShareType(ShareTypeName.HTML);
                break;
            case 4:
                typeort = adapter.findShareType(ShareTypeName.ZIP);
                break;
            case 3:
                typeort = adapter.findShareType(ShareTypeName.WORD);
                break;
            case 1:
                typeort = adapter.findShareType(ShareTypeName.PDF);
                break;
            case 5:
                typeort = adapter.findShareType(ShareTypeName.PHOTOS);
                break;
            case 6:
                typeort = adapter.findShareType(ShareTypeName.CSV);
        }

        if (typeort != null) {
            startShare(typeort, zipOutput, restorable, includeMedia);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            ShareTypeDialog dialog = new ShareTypeDialog();
            dialog.show(fm, "fragment_share_type");
        }
    }

    public boolean hasExportFilter() {
        return exportFilter != null;
    }



    /**
     * Inner class that captures the startShare arguments so a blocked share can be replayed
     * through startPendingShare or onBillingEvent.
     */
    public class PendingShare {
        public final ShareType shareType;
        public final boolean shouldZip;
        public final boolean isRestorable;
        public final boolean addMedia;

        public PendingShare(ShareType type, boolean zip, boolean res, boolean media) {
            shareType = type;
            shouldZip = zip;
            isRestorable = res;
            addMedia = media;
        }
    }
}
