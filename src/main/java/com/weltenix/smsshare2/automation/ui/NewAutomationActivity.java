/*
 * Lets the user create or edit an Automation (name, conversations, export format, schedule,
 * backups to keep and save locations), each edited through a dialog whose callback writes into the
 * in-memory automation and refreshes its summary row. onCreate loads the automation given by
 * EXTRA_AUTOMATION_ID, or starts a new one, and the hasChanges flag then tracks later edits.
 * Saving runs a fixed chain: validateInput, then ensurePremium, then runAfterPermission, then
 * applyChanges, with immediate scheduling added for the plain Save item. Without premium, the
 * wanted save is parked in pendingPurchaseAction and resumed from the EventBus billing event.
 * Opening CustomizeActivity swaps the global PreferencesHelper instance for the automation's own
 * preferences and restores it on return.
 */
package com.weltenix.smsshare2.automation.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingClient;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.Automation_;
import com.weltenix.smsshare2.automation.ui.storagedialog.StorageTypeChooseDialog;
import com.weltenix.smsshare2.customize.Category;
import com.weltenix.smsshare2.customize.CustomizeActivity;
import com.weltenix.smsshare2.dialogs.NewSavedLocationDialog;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;
import com.weltenix.smsshare2.dialogs.abstruct.RoundCornersDialog;
import com.weltenix.smsshare2.dialogs.conversionsdialog.ConversationsDialog;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypeDialog;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;

import es.dmoral.toasty.Toasty;

import app.cloudsync.CloudStorageSetup;
import app.core.BaseActivity;
import dialogs.BackupsDialog;
import app.dialogs.DialogHelper;
import app.scheduler.AutomationScheduler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewAutomationActivity extends BaseActivity implements
        ConversationsDialog.OnSelectionListener,
        ShareTypeDialog.Callbacks,
        ScheduleDialog.OnScheduleSetListener,
        StorageTypeChooseDialog.OnStorageTypeSelectedListener,
        SaveLocationsAdapter.OnItemDeleteListener,
        NewSavedLocationDialog.OnSaveLocationListener,
        CloudStorageSetup.SavedLocationListener,
        RoundCornersDialog.Callback2 {

    /**
     * Deferred actions to replay after a purchase; onBillingEvent switches on the literal values 1
     * and 2, so these numbers must stay in step with it.
     */
    private static int PURCHASE_NONE = 0;
    private static int PURCHASE_SAVE = 1;
    private static int PURCHASE_SAVE_AND_EXIT = 2;

    @BindView(R.id.name)
    public EditText mName;

    @BindView(R.id.conversations)
    public TextView mConversationsTextView;

    @BindView(R.id.format)
    public TextView mFormatTextView;

    @BindView(R.id.deletion_summary)
    TextView mDeletionSummery;

    @BindView(R.id.repeat)
    public TextView mRepeatTextView;

    @BindView(R.id.save_locations)
    RecyclerView mSaveLocations;

    @BindView(R.id.hint_add_location)
    public View mAddLocationHint;

    @BindView(R.id.tooltip)
    View mToolTip;
    @BindView(R.id.tooltip_text)
    TextView mToolTipText;


    @BindView(R.id.tooltip_close)
    View mToolTipClose;

    /**
     * Set only when the user starts a purchase or subscription from the dialog in ensurePremium,
     * and reset after every billing event so one purchase replays at most one save.
     */
    private int pendingPurchaseAction = PURCHASE_NONE;
    private PermissionHelper permissionRequester;

    private Automation automation = new Automation();
    private SaveLocationsAdapter saveLocationsAdapter;
    /**
     * True until applyChanges first stores the automation, so later saves in the same session
     * treat it as existing.
     */
    private boolean isNewAutomation;
    /**
     * Set by every edit callback, reset at the end of onCreate and after applyChanges; the Save
     * item uses it to decide whether to ask before applying.
     */
    private boolean hasChanges = false;
    /**
     * Static, so the app-wide preferences set aside before opening CustomizeActivity survive
     * recreation of this activity until the result callback puts them back.
     */
    private static PreferencesHelper savedPreferences;
    private CloudStorageSetup presenter;
    private MenuItem saveMenuItem, backMenuItem;
    private WorkInfo.State workState;

    /**
     * Runs when CustomizeActivity returns, whatever its result, and puts back the
     * PreferencesHelper instance that was swapped out before launch; clearing the field keeps a
     * later return from restoring it twice.
     */
    private ActivityResultLauncher<Intent> customizeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (savedPreferences != null) {
                PreferencesHelper.setInstance(savedPreferences);
                savedPreferences = null;
            }
        }
    });

    /**
     * Keeps the state of the first WorkInfo reported for this automation's work; empty or null
     * lists leave the last known state unchanged.
     */
    private Observer<? super List<WorkInfo>> workObserver = new Observer<List<WorkInfo>>() {
        @Override
        public void onChanged(List<WorkInfo> workInfos) {
            if (workInfos != null && !workInfos.isEmpty()) {
                workState = workInfos.get(0).getState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_automation);
        ButterKnife.bind(this);

        presenter = new CloudStorageSetup(this, getSupportFragmentManager());
        presenter.registerLaunchers();
        // On Android 13 and later the helper is given the notification permission to request; on
        // older versions it is built with no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionRequester = new PermissionHelper(this, Manifest.permission.POST_NOTIFICATIONS);
        } else {
            permissionRequester = new PermissionHelper(this);
        }

        mSaveLocations.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSaveLocations.setItemAnimator(new DefaultItemAnimator());
        saveLocationsAdapter = new SaveLocationsAdapter(this);
        saveLocationsAdapter.setDeleteListener(this);
        mSaveLocations.addItemDecoration(new ListDividerDecoration(this));
        mSaveLocations.setAdapter(saveLocationsAdapter);


        loadAutomationFromIntent();

        // Each name edit also refilters the save-location list by the typed name and marks the
        // automation as changed.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveLocationsAdapter.setFilter(s.toString());
                hasChanges = true;
            }
        });

        refreshSaveLocations();
        EventBus.getDefault().register(this);
        // Loading an existing automation calls updateFormatText, which sets hasChanges when it
        // fills the empty format row, so the flag is cleared here to start with no pending edits.
        hasChanges = false;
    }

    /**
     * Shows the automation's stored locations and reveals the add-location hint only when the list
     * is empty.
     */
    private void refreshSaveLocations() {
        saveLocationsAdapter.setLocations(automation.saveLocations);
        mAddLocationHint.setVisibility(saveLocationsAdapter.locations.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_automation, menu);
        backMenuItem = menu.findItem(R.id.menu_cancel);
        saveMenuItem = menu.findItem(R.id.menu_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow is turned into a full Back key press (down then up), so it goes
        // through onBackPressed and its preference cleanup.
        if (id == android.R.id.home) {
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }

        // Save and exit: validation, premium check and permission prompt all have to pass before
        // applyChanges runs and the screen closes; without premium the same steps are replayed
        // from onBillingEvent.
        if (id == R.id.menu_save_and_finish) {
            if (validateInput() && ensurePremium(PURCHASE_SAVE_AND_EXIT)) {
                runAfterPermission(new Runnable() {
                    @Override
                    public void run() {
                        applyChanges();
                        if (isNewAutomation) {
                            Toasty.info(NewAutomationActivity.this, R.string.saved).show();
                        }
                        NewAutomationActivity.this.finish();
                        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                    }
                });
            }
        }
        // Cancel returns result code 2 with the automation's dbId for an existing automation; a
        // new automation just closes with no result set.
        if (id == R.id.menu_cancel) {
            Intent intent = new Intent();
            if (!isNewAutomation) {
                intent.putExtra("EXTRA_AUTOMATION_ID", automation.dbId);
                setResult(2, intent);
            }
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
        if (id == R.id.menu_save) {
            // An unchanged, already stored automation is only scheduled to run now; otherwise the
            // user confirms, and the edits are validated, stored and scheduled.
            if (!hasChanges && !isNewAutomation) {
                runAfterPermission(new Runnable() {
                    @Override
                    public void run() {
                        scheduleAutomation();
                    }
                });
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.apply_changes_dialog_message)
                        .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (validateInput() && ensurePremium(PURCHASE_SAVE)) {
                                    runAfterPermission(new Runnable() {
                                        @Override
                                        public void run() {
                                            applyChanges();
                                            scheduleAutomation();
                                        }
                                    });
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        }

        return true;
    }

    @OnClick(R.id.conversations_row)
    public void onConversationsClick() {
        ConversationsDialog.showDialog(getSupportFragmentManager(), automation.conversationIds);
    }

    @OnClick(R.id.format_row)
    public void onFormatClick() {
        ShareTypeDialog.show(getSupportFragmentManager(),
                getString(R.string.choose_share_type),
                automation.shareType,
                automation.addMedia,
                automation.isRestorable,
                automation.shouldZip);
    }

    @OnClick(R.id.deletion_row)
    public void onDeletionClick() {
        // 5434 is the request code that onConfirmed checks to recognise this dialog's result.
        BackupsDialog.show(getSupportFragmentManager(), automation.backupsToKeep, 5434);
    }

    @OnClick(R.id.repeat_row)
    public void onRepeatClick() {
        // repeatMode -1 means no schedule has been set yet, so the dialog opens with mode 2
        // selected.
        ScheduleDialog.newInstance(
                getSupportFragmentManager(),
                automation.repeatMode != -1 ? automation.repeatMode : 2,
                automation.days,
                automation.time,
                automation.waitForWifi,
                automation.doNotRunOnLowBattery,
                automation.onlyWhenCharging,
                automation.waitForIdle);
    }

    /**
     * Swaps the global preferences for the automation's own before launch so CustomizeActivity
     * edits this automation's settings; customizeLauncher puts the saved instance back on return.
     * Three view ids are passed under extra_hide_ids.
     */
    @OnClick(R.id.properties)
    public void onPropsClick() {
        savedPreferences = PreferencesHelper.getInstance();
        PreferencesHelper.setInstance(automation.getPreferences(this));
        Intent intent = new Intent(this, CustomizeActivity.class);
        intent.putExtra("extra_hide_ids", new int[]{
                R.id.widgets,
                R.id.tone_categories,
                R.id.lang});
        customizeLauncher.launch(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_up_long);
    }

    @OnClick(R.id.add_storage)
    public void onAddStorageClick() {
        presenter.showStorageChooser();
    }

    @OnClick(R.id.hint_add_location)
    public void onHintAddStorageClick() {
        presenter.showStorageChooser();
    }

    /**
     * Opens CustomizeActivity at the chosen share type's category, with the same preference swap
     * as onPropsClick.
     */
    @Override
    public void onShareTypeChosen(ShareType shareType) {
        savedPreferences = PreferencesHelper.getInstance();
        PreferencesHelper.setInstance(automation.getPreferences(this));
        Intent intent = new Intent(this, CustomizeActivity.class);
        intent.putExtra("EXTRA_CATEGORY", shareType.typeName.name());
        customizeLauncher.launch(intent);
        overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
    }

    @Override
    public void onExportRequested(ShareType shareType, boolean shouldZip, boolean isRestorable, boolean addMedia) {
        // The format is stored as the ShareTypeName ordinal. -1 means none is chosen.
        automation.shareType = shareType.typeName.ordinal();
        automation.addMedia = addMedia;
        automation.shouldZip = shouldZip;
        automation.isRestorable = isRestorable;
        updateFormatText();
    }

    @Override
    public void onSaveLocation(NewSavedLocationDialog dialog, AutomationDestination location) {
        presenter.onLocationSaved(dialog, location);
    }

    /**
     * Sets the conversation list back to null; validateInput accepts null and rejects only an
     * empty array.
     */
    @Override
    public void onDialogCancelled() {
        automation.conversationIds = null;
        updateConversationsText();
    }

    @Override
    public void onScheduleSet(int repeatMode, int[] days, int time, boolean waitForWifi, boolean doNotRunOnLowBattery, boolean onlyWhenCharging, boolean waitForIdle) {
        // The automation and hasChanges are updated only when at least one schedule value differs
        // from what is stored.
        if (automation.repeatMode != repeatMode ||
                automation.days != days ||
                automation.time != time ||
                automation.waitForIdle != waitForIdle ||
                automation.waitForWifi != waitForWifi ||
                automation.doNotRunOnLowBattery != doNotRunOnLowBattery ||
                automation.onlyWhenCharging != onlyWhenCharging) {
            automation.repeatMode = repeatMode;
            automation.days = days;
            automation.time = time;
            automation.waitForIdle = waitForIdle;
            automation.waitForWifi = waitForWifi;
            automation.doNotRunOnLowBattery = doNotRunOnLowBattery;
            automation.onlyWhenCharging = onlyWhenCharging;
            updateRepeatText();
            hasChanges = true;
        }
    }

    @Override
    public void onStorageTypeSelected(int type) {
        if (presenter != null) {
            presenter.selectType(type);

            // Builds resources with an English locale so analytics gets the English storage label
            // whatever the device language is. They are built on a copy of the configuration, in a
            // context of their own, so this screen's resources keep the device language.
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.locale = new Locale("en");

            Resources r = createConfigurationContext(configuration).getResources();
            // type is used as an index into summaryIds, so it must be one of the storage types
            // that array covers.
            AnalyticsTracker.logStorageType(r.getString(CloudStorageSetup.summaryIds[type]));
        }
    }

    @Override
    protected void onDestroy() {
        // Launchers registered in onCreate are released here, and the EventBus registration from
        // onCreate is ended.
        if (presenter != null) {
            presenter.unregisterLaunchers();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSelectionConfirmed(Set<ContactGroup> selection) {
        // Copies the selected group ids into an array in the set's iteration order; order does not
        // matter because isSameConversationSet sorts both arrays before comparing.
        String[] conversationIds = new String[selection.size()];
        int index = 0;
        for (ContactGroup selected : selection) {
            conversationIds[index] = selected.id;
            index++;
        }

        if (!isSameConversationSet(automation.conversationIds, conversationIds)) {
            automation.conversationIds = conversationIds;
            updateConversationsText();
            hasChanges = true;
        }
    }

    @Override
    public void onLocationReady(AutomationDestination location) {
        // A location counts as a duplicate when its cloudPath, folderPath and pathMode all match
        // an existing entry, with two nulls counting as equal.
        if (isDuplicateLocation(location)) {
            Toasty.error(NewAutomationActivity.this, R.string.duplicate_save_location).show();
        } else {
            hasChanges = true;
            saveLocationsAdapter.addLocation(location);
            mAddLocationHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategorySettingsRequested(Category category) {
        savedPreferences = PreferencesHelper.getInstance();
        PreferencesHelper.setInstance(automation.getPreferences(this));
        Intent intent = new Intent(this, CustomizeActivity.class);
        intent.putExtra("EXTRA_CATEGORY", category.name());
        customizeLauncher.launch(intent);
        overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
    }

    /**
     * The hint follows the adapter's current list size, so after the last location is removed it
     * shows again.
     */
    @Override
    public void onItemDeleted(AutomationDestination location, int position) {
        mAddLocationHint.setVisibility(saveLocationsAdapter.locations.size() > 0 ? View.GONE : View.VISIBLE);
        hasChanges = true;
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving: a new automation's preferences are deleted, while an
        // existing one's are reloaded so settings edited in CustomizeActivity without saving are
        // dropped.
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        if (isNewAutomation) {
            automation.getPreferences(this).delete();
        } else {
        	automation.getPreferences(this).load();
        }
    }

    /**
     * Registered from onCreate to onDestroy, so a billing event posted while the purchase flow
     * covers this activity still reaches it.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBillingEvent(final BillingHelper.BillingEvent event) {
        // Billing errors show a toast for unavailable service or billing; any other code is logged
        // and shown in an alert with options.
        switch (event.action) {
            case ERROR:
                switch (event.result.getResponseCode()) {
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        Toasty.error(NewAutomationActivity.this, R.string.billing_service_unavailable).show();
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        Toasty.error(NewAutomationActivity.this, R.string.billing_unavailable).show();
                        break;
                    default:
                        try {
                            AppLog.logException(new Exception("Purchase Error: resCode=" + event.result.getResponseCode() + " , msg=" + event.result.getDebugMessage()));
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }

                        DialogHelper.showAlertWithOptions(this, R.string.billing_error, -1, 115004318314L);
                        break;
                }
                break;
            // Premium granted: replays the save that ensurePremium parked, 1 for save and
            // schedule, 2 for save and close.
            case PREMIUM_CHANGED:
                switch (pendingPurchaseAction) {
                    case 1:
                        runAfterPermission(new Runnable() {
                            @Override
                            public void run() {
                                applyChanges();
                                scheduleAutomation();
                            }
                        });
                        break;
                    case 2:
                        runAfterPermission(new Runnable() {
                            @Override
                            public void run() {
                                applyChanges();
                                if (isNewAutomation) {
                                    Toasty.info(NewAutomationActivity.this, R.string.saved).show();
                                }
                                NewAutomationActivity.this.finish();
                                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                            }
                        });
                        break;
                }
                break;
        }
        // Cleared after every event, including errors and events with no parked action, so a later
        // premium change does not replay an old save.
        pendingPurchaseAction = PURCHASE_NONE;
    }

    // Runs the action right away if the permission is held, otherwise after asking for it
    private void runAfterPermission(Runnable action) {
        if (permissionRequester.hasAllPermissions()) {
            action.run();
        } else {
            showPermissionDialog(action);
        }
    }

    /**
     * Returns true only when premium is held. Otherwise it returns false and shows the purchase
     * dialog; picking subscribe or purchase there records pendingAction, so the save continues
     * from onBillingEvent once premium arrives. With no BillingHelper instance it returns false
     * and shows nothing.
     */
    private boolean ensurePremium(int pendingAction) {
        if (BillingHelper.getInstance() == null) return false;
        if (BillingHelper.getInstance().hasPremium()) {
            return true;
        }

        PurchaseDialog.showWithOptions(this, false)
                .setListener(new PurchaseDialog.PurchaseListener() {
                    @Override
                    public void onSubscribe(PurchaseDialog dialog) {
                        pendingPurchaseAction = pendingAction;
                        BillingHelper.getInstance().subscribe(NewAutomationActivity.this);
                    }

                    @Override
                    public void onLinkClicked(PurchaseDialog dialog) {
                        DialogHelper.openArticle(NewAutomationActivity.this, 4408256022674L);
                    }

                    @Override
                    public void onPurchase(PurchaseDialog dialog) {
                        pendingPurchaseAction = pendingAction;
                        BillingHelper.getInstance().purchasePremium(NewAutomationActivity.this);
                    }
                });
        return false;
    }

    @Override
    public void onCancelled(RoundCornersDialog dialog) {
    }

    @Override
    public void onConfirmed(RoundCornersDialog dialog) {
        // Only the backups dialog opened with request code 5434 is handled; a different count
        // marks a change, and the summary row is refreshed in both cases.
        if (dialog.getRequestCode() == 5434) {
            BackupsDialog backupsDialog = (BackupsDialog) dialog;
            if (automation.backupsToKeep != backupsDialog.backupsToKeep) {
                hasChanges = true;
                automation.backupsToKeep = backupsDialog.backupsToKeep;
            }
            updateDeletionSummary();
        }
    }

    @Override
    public void onDismissed(RoundCornersDialog dialog) {
    }

    /**
     * Checks run in order and stop at the first failure, which is shown in the tooltip: empty
     * name, name used by another automation, empty conversation list, no format (-1), no schedule
     * (-1), no save locations.
     */
    private boolean validateInput() {
        if (mName.getText().length() == 0) {
            showTooltipResource(R.string.error_name_empty);
            return false;
        }

        // Counts stored automations with the same name but a different id, so an existing
        // automation can keep its own name when saved again.
        if (App.boxStore.boxFor(Automation.class).query(Automation_.nameProperty.equal(mName.getText().toString()).and(Automation_.idProperty.notEqual(automation.id))).build().count() > 0) {
            showTooltipResource(R.string.error_duplicate_names);
            return false;
        }

        if (automation.conversationIds != null && automation.conversationIds.length == 0) {
            showTooltipResource(R.string.error_no_conversations_selected);
            return false;
        }

        if (automation.shareType == -1) {
            showTooltipResource(R.string.error_no_format_selected);
            return false;
        }

        if (automation.repeatMode == -1) {
            showTooltipResource(R.string.error_repeat_not_set);
            return false;
        }
        if (saveLocationsAdapter.locations == null || saveLocationsAdapter.locations.size() == 0) {
            showTooltipResource(R.string.error_no_save_locations);
            return false;
        }

        return true;
    }

    /**
     * Two nulls count as equal and one null as different. Otherwise both arrays are sorted in
     * place, so ["b","a"] and ["a","b"] both become ["a","b"] and compare equal.
     */
    private boolean isSameConversationSet(String[] currentConversationIds, String[] newItems) {
        if (currentConversationIds == null || newItems == null) {
            //noinspection RedundantIfStatement
            if (currentConversationIds == null && newItems == null) {
                return true;
            }
            return false;
        }

        Arrays.sort(currentConversationIds);
        Arrays.sort(newItems);

        return Arrays.equals(currentConversationIds, newItems);
    }

    /**
     * An EXTRA_AUTOMATION_ID other than the default -1 loads that automation from the box store
     * and fills every summary row; without it a fresh Automation is started and the screen is
     * treated as new.
     */
    private void loadAutomationFromIntent() {
        if (getIntent() != null) {
            long id = getIntent().getLongExtra("EXTRA_AUTOMATION_ID", -1);
            if (id != -1) {
                isNewAutomation = false;
                automation = App.boxStore.boxFor(Automation.class).get(id);

                mName.setText(automation.name);
                saveLocationsAdapter.setFilter(automation.name);
                updateConversationsText();
                updateFormatText();
                updateRepeatText();
                updateDeletionSummary();
                setTitle(R.string.automation_settings);
                saveLocationsAdapter.setFilter(automation.name);
                // Watches this automation's scheduled work so workObserver can track its state.
                AutomationScheduler.observeWorkInfo(this, automation, workObserver);
                return;
            }
        }

        saveLocationsAdapter.setFilter(mName.getText().toString());
        isNewAutomation = true;
        automation = new Automation();
    }

    private void scheduleAutomation() {
        AutomationScheduler.scheduleImmediately(this, automation, true);
    }

    /**
     * Copies the name and adapter locations into the automation, reloads its backup ids, then
     * stores and schedules it. Clearing isNewAutomation means a second save updates this same
     * automation.
     */
    private void applyChanges() {
        automation.name = mName.getText().toString();
        syncSaveLocations();
        automation.reloadBackupIds();
        automation.saveAndSchedule(this);
        setResult(RESULT_OK);
        if (isNewAutomation) {
            Toasty.info(this, R.string.saved).show();
        }
        hasChanges = false;
        if (isNewAutomation) {
            AnalyticsTracker.logAutomationCreated();
        }
        isNewAutomation = false;
        mToolTip.setVisibility(View.GONE);
    }

    private boolean isDuplicateLocation(AutomationDestination s) {
        for (AutomationDestination existing : saveLocationsAdapter.getLocations()) {
            if (isSameNullableString(existing.cloudPath, s.cloudPath) &&
                    isSameNullableString(existing.folderPath, s.folderPath) &&
                    existing.pathMode == s.pathMode) return true;
        }
        return false;
    }

    /**
     * Two nulls are equal, one null against a string is not, and two strings compare with equals;
     * for example (null, "x") gives false and (null, null) gives true.
     */
    private boolean isSameNullableString(String first, String second) {
        if (first != null || second != null) {
            if (first == null || second == null) return false;
            return first.equals(second);
        }
        return true;

    }

    private void syncSaveLocations() {
        // The automation takes the adapter's own list rather than a copy, so it holds what the
        // adapter currently shows.
        automation.saveLocations = saveLocationsAdapter.locations;
    }

    private void updateConversationsText() {
        mConversationsTextView.setText(AutomationHelper.getConversationNames(this, automation));
    }

    private void updateDeletionSummary() {
        // A count above zero shows the keep-N summary; zero or less shows the keep-all text.
        if (automation.backupsToKeep > 0) {
            mDeletionSummery.setText(getString(R.string.keep_n_backups, automation.backupsToKeep));
        } else {
            mDeletionSummery.setText(R.string.keep_all_backups);
        }
    }

    /**
     * hasChanges is set only when the computed title differs from the row's current text, so
     * picking the same format again leaves it unchanged.
     */
    private void updateFormatText() {
        String format = AutomationHelper.getShareTitle(this, automation, false);

        if (!format.equals(mFormatTextView.getText().toString())) {
            hasChanges = true;
            mFormatTextView.setText(format);
        }
    }

    private void updateRepeatText() {
        mRepeatTextView.setText(AutomationHelper.getScheduleSummary(this, automation));
    }

    /**
     * All three outcomes run the action: OK followed by grant or denial, and Cancel. The
     * permission is asked for but is not required.
     */
    private void showPermissionDialog(final Runnable run) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_explanation)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionRequester.setCallback(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(PermissionHelper permissionHelper, String[] permission) {
                                run.run();
                            }

                            @Override
                            public void onPermissionsDenied(PermissionHelper permissionHelper, String[] permission) {
                                run.run();
                            }
                        });
                        permissionRequester.requestPermissions();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        run.run();
                    }
                }).create().show();
    }

    /**
     * Shows the tooltip
     *
     * @param stringRes resource to display
     */
    private void showTooltipResource(int stringRes) {
        showTooltip(getString(stringRes));
    }

    /**
     * The close button hides the tooltip; applyChanges hides it too after a successful save.
     */
    private void showTooltip(String text) {
        mToolTipText.setText(text);
        mToolTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolTip.setVisibility(View.GONE);
            }
        });
        mToolTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            // Forwards the result so the callback set in showPermissionDialog can run the waiting
            // action.
            permissionRequester.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Calls cancelProvider on the cloud setup helper each time the screen resumes, before the
        // base class's onResume.
        if (presenter != null) {
            presenter.cancelProvider();
        }
        super.onResume();
    }
}
