/*
 * Shows the conversation list that ConversationRepository loads, and drives filtering, selection
 * and backup from it. Loading is asynchronous: loadConversations asks the repository, and the
 * result comes back as a sticky EventBus event. The @Subscribe handlers consume and remove that
 * event, then push its data into ConversationsAdapter. The adapter owns the selection; taps reach
 * this activity through the adapter's listeners, and updateSelectionMode and exitSelectionMode
 * keep its header row in step with whether anything is selected. Backup actions hand the selected
 * groups to ShareController, and every dialog callback this activity implements is forwarded to
 * that controller, which lives from onCreate to onDestroy.
 */
package com.weltenix.smsshare2;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.FeaturesLoader;
import app.cloudsync.CloudStorageSetup;
import app.conversations.ConversationRepository;
import app.core.BaseActivity;
import app.ids.IdRes;
import app.sharing.ShareController;

import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.ui.AutomationsActivity;
import com.weltenix.smsshare2.automation.ui.ScheduleDialog;
import com.weltenix.smsshare2.automation.ui.storagedialog.StorageTypeChooseDialog;
import com.weltenix.smsshare2.customize.Category;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.customize.CustomizeActivity;
import com.weltenix.smsshare2.dialogs.InputDialog;
import com.weltenix.smsshare2.dialogs.NewSavedLocationDialog;
import com.weltenix.smsshare2.dialogs.PurchaseDialog;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareTypeDialog;
import com.weltenix.smsshare2.sharer.ConversationAndMessages;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.theming.ThemeChooserDialog;
import com.weltenix.smsshare2.theming.ThemeListener;
import com.weltenix.smsshare2.util.BillingHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list of the phone's conversations: filter, selection (all, none, by date), backup of the
 * selection (share now or as an automation), restore, and a demo conversation when the phone has
 * none. Hosts the ShareController, so the share dialogs report to this activity.
 */
public class ConversationsActivity extends BaseActivity implements ShareTypeDialog.Callbacks,
        InputDialog.OnInputListener, ScheduleDialog.OnScheduleSetListener,
        StorageTypeChooseDialog.OnStorageTypeSelectedListener, NewSavedLocationDialog.OnSaveLocationListener,
        CloudStorageSetup.SavedLocationListener, ThemeListener {

    // Set once the user left the demo; the demo is then not offered again for an empty list
    static final String PREF_DEMO_STOPPED = "demo_stopped";

    /**
     * The view fields are filled by ButterKnife.bind in onCreate, so none of them may be touched
     * before that call.
     */
    ProgressBar mProgressBar;
    XRecyclerView mConversations;
    AdView mAdView;
    View mRemoveAds;
    View mRestoreButton;
    View mRestoreButtonSplitter;
    View mSelectMenu;
    View mMenuContainer;
    View mBackupMenu;
    View mToolTip;
    View mErrorContainer;
    TextView mErrorView;
    View mToolTipClose;
    TextView mToolTipText;
    View mBottomBar;
    View mFilterContainer;
    View mFilterClose;
    TextView mFilterText;

    /**
     * Returned by ButterKnife.bind and released in onDestroy to drop the view references.
     */
    private Unbinder unbinder;
    /**
     * Holds the rows, the current selection and the filter; this activity reads the selection from
     * here instead of keeping its own copy.
     */
    ConversationsAdapter adapter;
    private ShareController shareController;
    /**
     * The active filter text, or null when there is none; applyFilter turns an empty string into
     * null, so it is never empty.
     */
    private String filterQuery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        // Must come right after setContentView, because binding looks the fields up in the
        // inflated layout and every later step here uses them.
        unbinder = ButterKnife.bind(this);

        // Starts empty; the rows arrive later through onConversationsLoaded.
        adapter = new ConversationsAdapter(this, new ArrayList<ContactGroup>());
        adapter.setClickListener(new ConversationsAdapter.ClickListener() {
            @Override
            public void onItemLongClick(ContactGroup conv, int position) {
                // A long press on the header row (null) leaves selection mode; on any other row a
                // long press always toggles it, which is how selection mode is entered.
                if (conv == null) {
                    exitSelectionMode();
                } else {
                    adapter.toggleSelection(conv, position);
                    updateSelectionMode();
                }
            }

            @Override
            public void onItemClick(ContactGroup conv, int position) {
                if (conv == null) {
                    // the "deselect all" header row
                    exitSelectionMode();
                } else if (!adapter.getSelected().isEmpty()) {
                    // Once anything is selected, a plain tap toggles too, so the user can extend
                    // the selection without long-pressing.
                    adapter.toggleSelection(conv, position);
                    updateSelectionMode();
                } else {
                    // With nothing selected, a tap opens the conversation instead.
                    openConversation(conv);
                }
            }
        });
        adapter.setStatusListener(new ConversationsAdapter.StatusListener() {
            @Override
            public void onFilterStarted() {
                // The progress bar spans one filter run: shown when it starts, hidden when it is
                // applied or cleared.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFilterCleared() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFilterApplied() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mConversations.setLayoutManager(new LinearLayoutManager(this));
        mConversations.setAdapter(adapter);

        mToolTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolTip.setVisibility(View.GONE);
            }
        });

        // The restore button and its splitter follow the same feature flag, so no divider is left
        // on its own.
        boolean restoreEnabled = FeaturesLoader.getFeatures().isRestoreEnabled();
        mRestoreButton.setVisibility(restoreEnabled ? View.VISIBLE : View.GONE);
        mRestoreButtonSplitter.setVisibility(restoreEnabled ? View.VISIBLE : View.GONE);

        // ShareController registers its result launchers in startPresenter and drops them in
        // stopPresenter; launchers must be registered while the activity is being created.
        shareController = new ShareController(this);
        shareController.startPresenter();

        // Starts with menus closed, no error and no filter; applyFilter(null) also resets the
        // filter label and hides its close button.
        hideMenus();
        mErrorContainer.setVisibility(View.GONE);
        applyFilter(null);
        updateAds();
        // Runs before any load, so the demo button and tooltip match whatever mode the repository
        // is already in.
        updateDemoViews();
        // The first load passes refresh=false; retry, sync completion and leaving the demo pass
        // true.
        loadConversations(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard avoids a second registration, which EventBus rejects with an exception;
        // registering also delivers any sticky result posted while the activity was stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        shareController.registerEventBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, sticky events wait in EventBus and reach this activity at the next
        // onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareController.resumePresenter();
        FeaturesLoader.getFeatures().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FeaturesLoader.getFeatures().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller's result launchers and its EventBus registration before the view
        // bindings are dropped.
        shareController.stopPresenter();
        shareController.unregisterEventBus();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FeaturesLoader.getFeatures().onCreateOptionsMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The features object gets the first chance; true means it handled the item.
        if (FeaturesLoader.getFeatures().onOptionsItemSelected(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to all three receivers in turn; none of them stops the others
        // from seeing it.
        ConversationRepository.getInstance().onActivityResult(requestCode, resultCode, data);
        shareController.onSaveLocationPicked(requestCode, resultCode, data);
        FeaturesLoader.getFeatures().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        shareController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open submenu first, then leaves selection mode, and only then leaves the
        // screen.
        if (mMenuContainer.getVisibility() == View.VISIBLE) {
            hideMenus();
        } else if (!adapter.getSelected().isEmpty()) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    private void loadConversations(boolean refresh) {
        // Shows progress and hides any old error; the result or the failure arrives later as one
        // of the sticky events below.
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);
        ConversationRepository.getInstance().loadConversationsAsync(this, refresh, false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConversationsLoaded(ConversationRepository.ConversationsLoadedEvent event) {
        // Removed at once so that registering again in a later onStart does not replay this load
        // into the list.
        EventBus.getDefault().removeStickyEvent(event);
        mProgressBar.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        ConversationRepository repository = ConversationRepository.getInstance();
        // The demo starts only for a full (non-append) load that came back empty, while the
        // repository is not already in demo mode and the user has not left the demo before.
        // Example: after onStopDemoClicked sets the preference, an empty real list stays empty
        // instead of bringing the demo back.
        if (!event.isAppend() && event.getConversations().isEmpty() && !repository.isMock()
                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_DEMO_STOPPED, false)) {
            // nothing on the phone yet: show the demo conversation instead of an empty list
            startDemo();
            return;
        }
        // An append adds rows and keeps the selection; a full load replaces the list, so the old
        // selection and the header are cleared first.
        if (event.isAppend()) {
            adapter.addConversations(event.getConversations());
        } else {
            adapter.clearSelection();
            adapter.setHeaderShown(false);
            // A copy is handed over, so the adapter never shares the event's list.
            adapter.setConversations(new ArrayList<>(event.getConversations()));
        }
        updateDemoViews();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadError(ConversationRepository.LoadErrorEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        mProgressBar.setVisibility(View.GONE);
        Throwable error = event.getError();
        // Shows the error's message when it has one; otherwise the throwable's toString, which for
        // a null error is the text "null".
        mErrorView.setText(error == null || TextUtils.isEmpty(error.getMessage()) ? String.valueOf(error) : error.getMessage());
        mErrorContainer.setVisibility(View.VISIBLE);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginRequired(ConversationRepository.LoginRequiredEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        mProgressBar.setVisibility(View.GONE);
        // The repository starts its sign-in from this activity; onActivityResult forwards every
        // result back to it.
        ConversationRepository.getInstance().startLogin(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSyncComplete(ConversationRepository.SyncCompleteEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // A finished sync reloads with refresh=true.
        loadConversations(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onContactChanged(Contact2.ContactChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Only the affected row is refreshed, not the whole list.
        adapter.refreshMessage(event.contact);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGroupChanged(ContactGroup.GroupChangedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        adapter.refreshConversation(event.group);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingEvent(BillingHelper.BillingEvent event) {
        // Not sticky: only premium changes delivered while registered reach this handler, and
        // other billing actions are ignored.
        if (event.action == BillingHelper.BillingEvent.Action.PREMIUM_CHANGED) {
            updateAds();
        }
    }

    private void updateAds() {
        BillingHelper billing = BillingHelper.getInstance();
        // No BillingHelper instance counts as not premium, so the ad and the remove-ads button
        // stay visible.
        boolean premium = billing != null && billing.hasPremium();
        mAdView.setVisibility(premium ? View.GONE : View.VISIBLE);
        mRemoveAds.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    private void openConversation(ContactGroup conversation) {
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("extra_conversation", conversation);
        startActivity(intent);
        overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
    }

    private void startDemo() {
        // reconnect(true) switches the repository into demo mode; the list is cleared and reloaded
        // so that the next onConversationsLoaded fills it.
        ConversationRepository.getInstance().reconnect(true);
        adapter.clearConversations();
        loadConversations(false);
    }

    private void updateDemoViews() {
        boolean demo = ConversationRepository.getInstance().isMock();
        // The stop-demo button and the tooltip are visible exactly while the repository reports
        // isMock.
        findViewById(IdRes.stop_demo_button).setVisibility(demo ? View.VISIBLE : View.GONE);
        mToolTip.setVisibility(demo ? View.VISIBLE : View.GONE);
    }

    // --- filter

    void applyFilter(String query) {
        // Empty input becomes null, meaning no filter; for example, a dialog entry of three spaces
        // is trimmed to "" and clears the filter.
        filterQuery = TextUtils.isEmpty(query) ? null : query;
        // With no filter, the label shows the default prompt and the close button is hidden.
        mFilterText.setText(filterQuery == null ? getString(R.string.conversations_filter) : filterQuery);
        mFilterClose.setVisibility(filterQuery == null ? View.GONE : View.VISIBLE);
        adapter.getFilter().filter(filterQuery);
    }

    void onFilterClicked() {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        // Pre-filled with the current filter; setText(null) leaves the field empty.
        input.setText(filterQuery);
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyFilter(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void onCloseFilterClicked() {
        applyFilter(null);
    }

    // --- selection

    private void updateSelectionMode() {
        // The header row, the deselect-all entry, is shown exactly while something is selected.
        adapter.setHeaderShown(!adapter.getSelected().isEmpty());
    }

    public void exitSelectionMode() {
        // Closes menus, then empties the selection and hides the header, so the screen returns to
        // its plain list state.
        hideMenus();
        adapter.clearSelection();
        adapter.setHeaderShown(false);
    }

    private void hideMenus() {
        mMenuContainer.setVisibility(View.GONE);
        mSelectMenu.setVisibility(View.GONE);
        mBackupMenu.setVisibility(View.GONE);
    }

    private void showMenu(View menu) {
        // Hides every submenu first, so only the one asked for is visible inside the container.
        hideMenus();
        mMenuContainer.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
    }

    void onMenuBackClicked() {
        hideMenus();
    }

    void onSelectMenuClicked() {
        showMenu(mSelectMenu);
    }

    void onSelectAllClicked() {
        hideMenus();
        // Selects every row the adapter holds, then shows the header.
        adapter.selectAll();
        updateSelectionMode();
    }

    void onDeselectAllClicked() {
        exitSelectionMode();
    }

    /**
     * Asks for the first and then the last day; conversations whose last message falls on those
     * days or between them are selected.
     */
    void onSelectByDateClicked() {
        hideMenus();
        // Both pickers open on today's date; the chosen date keeps the current time of day, which
        // selectByDate later drops.
        final Calendar from = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                from.set(year, month, day);
                final Calendar to = Calendar.getInstance();
                // The second picker opens only after the first date is set, so cancelling the
                // first picker selects nothing.
                new DatePickerDialog(ConversationsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        to.set(year, month, day);
                        // Passes the two picked days in the order chosen; selectByDate does not
                        // swap them.
                        selectByDate(from.getTime(), to.getTime());
                    }
                }, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH)).show();
            }
        }, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Whole days: from midnight of the first day up to the end of the last day.
     */
    void selectByDate(Date firstDay, Date lastDay) {
        // Example: firstDay 3 March 14:20 and lastDay 5 March 09:00 give start 3 March 00:00 and
        // end 6 March 00:00, so a conversation dated 5 March 23:59 counts and one dated 6 March
        // 00:00 does not.
        Calendar start = Calendar.getInstance();
        start.setTime(firstDay);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        end.setTime(lastDay);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Adding one calendar day, not a fixed count of milliseconds, lands on the next midnight
        // even on a day with a clock change.
        end.add(Calendar.DAY_OF_YEAR, 1);

        List<String> ids = new ArrayList<>();
        // Scans the repository's full list rather than the adapter's filtered rows and skips
        // conversations with no date; if lastDay falls before firstDay, end is not after start and
        // no id is collected.
        for (ContactGroup conv : ConversationRepository.getInstance().getConversations()) {
            if (conv.date != null && conv.date.getTime() >= start.getTimeInMillis()
                    && conv.date.getTime() < end.getTimeInMillis()) {
                ids.add(conv.id);
            }
        }
        // Selection is by id, so the adapter marks the rows whose ids appear in the array.
        adapter.selectMatching(ids.toArray(new String[0]));
        updateSelectionMode();
    }

    // --- backup, settings, restore, purchase

    private List<ConversationAndMessages> selectedConversations() {
        List<ConversationAndMessages> list = new ArrayList<>();
        for (ContactGroup conv : adapter.getSelected()) {
            // Each selected group is wrapped with its messages left null.
            list.add(new ConversationAndMessages(conv, null));
        }
        return list;
    }

    void OnBackupClick() {
        showMenu(mBackupMenu);
    }

    void OnNormalBackupClick() {
        hideMenus();
        // Sharing needs a selection; with none, a toast explains this and nothing is started.
        if (adapter.getSelected().isEmpty()) {
            Toast.makeText(this, R.string.error_no_conversations_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        shareController.shareConversations(selectedConversations());
    }

    /**
     * With conversations selected, makes an automation for them; otherwise opens the automations.
     */
    void OnAutoBackupClick() {
        hideMenus();
        if (adapter.getSelected().isEmpty()) {
            startActivity(new Intent(this, AutomationsActivity.class));
        } else {
            shareController.automateConversations(selectedConversations());
        }
    }

    void OnSettingsClick() {
        startActivity(new Intent(this, CustomizeActivity.class));
        overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
    }

    void onRestoreClicked() {
        FeaturesLoader.getFeatures().startRestoreFunctionality(this);
    }

    void onRemoveAdsClick() {
        PurchaseDialog.show(this);
    }

    void onStopDemoClicked() {
        // The preference is written before the reload, so the empty real list that may follow does
        // not restart the demo in onConversationsLoaded.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(PREF_DEMO_STOPPED, true);
        editor.apply();
        // reconnect(false) leaves demo mode; the demo rows are cleared and the demo controls
        // hidden before a refreshing load.
        ConversationRepository.getInstance().reconnect(false);
        adapter.clearConversations();
        updateDemoViews();
        loadConversations(true);
    }

    void onRetryClicked() {
        // Retries with refresh=true after a load error.
        loadConversations(true);
    }

    // --- the share dialogs report to the host activity; the share runs in ShareController

    @Override
    public void onShareTypeChosen(ShareType shareType) {
        // CSV maps to SPREADSHEET; every other type name must also be the name of a Category
        // constant, or Category.valueOf throws IllegalArgumentException.
        onCategorySettingsRequested(shareType.typeName == ShareTypeName.CSV ? Category.SPREADSHEET : Category.valueOf(shareType.typeName.name()));
    }

    @Override
    public void onExportRequested(ShareType shareType, boolean shouldZip, boolean isRestorable, boolean addMedia) {
        // The chosen options go unchanged to the controller, which runs the export.
        shareController.startShare(shareType, shouldZip, isRestorable, addMedia);
    }

    @Override
    public void onCategorySettingsRequested(Category category) {
        Intent intent = new Intent(this, CustomizeActivity.class);
        // The category travels by its enum name under the EXTRA_CATEGORY key.
        intent.putExtra("EXTRA_CATEGORY", category.name());
        startActivity(intent);
        overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
    }

    @Override
    public void onInputConfirmed(InputDialog sender, String output) {
        shareController.onInputConfirmed(sender, output);
    }

    /**
     * The input dialog asks its host to validate; the answer comes from the controller that opened
     * the dialog.
     */
    @Override
    public String validateInput(InputDialog sender, String userInput) {
        return shareController.validateInput(sender, userInput);
    }

    @Override
    public void onScheduleSet(int repeatMode, int[] days, int time, boolean waitForWifi, boolean doNotRunOnLowBattery, boolean onlyWhenCharging, boolean waitForIdle) {
        shareController.onScheduleSet(repeatMode, days, time, waitForWifi, doNotRunOnLowBattery, onlyWhenCharging, waitForIdle);
    }

    @Override
    public void onStorageTypeSelected(int type) {
        shareController.onStorageTypeSelected(type);
    }

    @Override
    public void onSaveLocation(NewSavedLocationDialog dialog, AutomationDestination destination) {
        shareController.onSavedLocationCreated(dialog, destination);
    }

    @Override
    public void onLocationReady(AutomationDestination destination) {
        shareController.addSaveLocation(destination);
    }

    @Override
    public void onSave(ThemeChooserDialog fragment, String themeId) {
        shareController.onSave(fragment, themeId);
    }

    @Override
    public void onApply(ThemeChooserDialog fragment) {
        shareController.onApply(fragment);
    }

    @Override
    public void onClose2() {
        shareController.onClose2();
    }
}
