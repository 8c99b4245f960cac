/*
 * Lists stored automations and lets the user open, create or delete them. reloadAutomations reads
 * the list from ObjectBox into AutomationsAdapter, and taps and long presses come back through the
 * adapter's ItemClickListener. A deletion can come from a swipe, from an editor result or from the
 * selection-mode menu. Each one removes the records and cancels their scheduled runs, and a
 * Snackbar offers undo, which saves and reschedules them. The selectionMode flag switches the
 * action bar, the options menu and the adapter checkmarks together, so it is changed only through
 * enterSelectionMode and exitSelectionMode.
 */
package com.weltenix.smsshare2.automation.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.dialogs.animateddialogs.BetaAlertDialog;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ListDividerDecoration;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import res.R;
import app.scheduler.AutomationScheduler;

import java.util.Collections;
import java.util.List;

public class AutomationsActivity extends AppCompatActivity implements AutomationsAdapter.ItemClickListener
{
    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.no_automations)
    View mNoAutomations;
    @BindView(R.id.fab)
    ExtendedFloatingActionButton mFab;

    private AutomationsAdapter adapter;

    /**
     * True while multi-select is active; the options menu, back handling and item taps all branch
     * on it.
     */
    private boolean selectionMode;

    /**
     * Created as a field initializer, so it is registered before the activity starts. RESULT_OK
     * from the editor triggers a reload. Code 2 means the editor asked to delete the automation
     * named in EXTRA_AUTOMATION_ID, and a missing extra gives -1.
     */
    private ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        reloadAutomations();
                    }
                    if (result.getResultCode() == 2) {
                        long dbId = result.getData().getLongExtra("EXTRA_AUTOMATION_ID", -1);
                        deleteAutomationById(dbId);
                    }
                }
            });

    /**
     * Used by undo: put writes the automations back, each one is scheduled again, and the full
     * list is reloaded so the adapter matches the store.
     */
    private void saveAutomations(Automation... automations)
    {
        App.boxStore.boxFor(Automation.class).put(automations);
        for (Automation automation : automations) {
            AutomationScheduler.schedule(this, automation);
        }
        reloadAutomations();
    }

    /**
     * Looks the record up again by id, so an id with no stored automation deletes nothing.
     */
    private void deleteAutomationById(long automationId) {
        final Automation automation = (Automation) App.boxStore.boxFor(Automation.class).get(automationId);
        if (automation != null) {
            deleteAutomation(automation);
        }
    }

    /**
     * Removes one automation from the store, the adapter and the scheduler at once. Its
     * preferences are deleted only when the Snackbar closes without undo, so undo brings the
     * automation back together with its settings.
     */
    private void deleteAutomation(final Automation automation)
    {
        App.boxStore.boxFor(Automation.class).remove(automation);
        adapter.removeAutomation(automation);
        updateEmptyState();
        AutomationScheduler.cancelAll(this, Collections.singletonList(automation));

        Snackbar.make(mList, R.string.automation_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        saveAutomations(automation);
                        updateEmptyState();
                    }
                }).addCallback(new Snackbar.Callback()
        {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event)
            {
                // Any dismissal other than pressing Undo, such as a timeout, a swipe or another
                // Snackbar replacing it, makes the deletion final.
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    PreferencesHelper.deletePref(AutomationsActivity.this, automation.getPrefsName());
                }

                super.onDismissed(transientBottomBar, event);
            }
        }).show();
    }

    /**
     * Reads the selected automations before the adapter drops them, cancels their schedules,
     * removes them from the store and the list, then leaves selection mode. Undo restores them all
     * through saveAutomations.
     */
    private void deleteSelected()
    {
        // Get automations
        final List<Automation> selected = adapter.getSelectedItems();
        AutomationScheduler.cancelAll(AutomationsActivity.this, selected);

        // Delete them
        App.boxStore.boxFor(Automation.class).remove(selected);
        adapter.removeSelectedItems();
        exitSelectionMode();

        // Show snackbar for restore
        Snackbar.make(mList, R.string.automation_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Given an empty array, toArray allocates one of the right size.
                        Automation[] automations = new Automation[0];
                        automations = selected.toArray(automations);
                        saveAutomations(automations);
                    }
                }).show();
    }

    /**
     * Replacing the adapter's list also clears its selection.
     */
    private void reloadAutomations()
    {
        List<Automation> automations = App.boxStore.boxFor(Automation.class).query().build().find();
        adapter.setAutomations(automations);
        updateEmptyState();
    }

    /**
     * The flag is set before invalidateOptionsMenu so the rebuilt menu includes the delete action.
     * The action bar then gets the selection colour and the x_selected title.
     */
    private void enterSelectionMode()
    {
        selectionMode = true;
        invalidateOptionsMenu();
        adapter.setSelectionEnabled(true);

        ActionBar bar = getSupportActionBar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.x_selected);

        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorSelection)));
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
    }

    private void exitSelectionMode()
    {
        selectionMode = false;
        invalidateOptionsMenu();
        // Clearing before disabling means the redraw that follows shows every row unchecked.
        adapter.clearSelection();
        adapter.setSelectionEnabled(false);

        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.automations);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorDefault)));
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
    }

    private void updateEmptyState()
    {
        // The placeholder shows only when the adapter holds no items.
        mNoAutomations.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemLongClick(int position)
    {
        if (!selectionMode) {
            enterSelectionMode();
            adapter.toggleSelection(position);
        }
    }

    @Override
    public void onBackPressed()
    {
        if (selectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automations);

        ButterKnife.bind(this);

        BetaAlertDialog.show(this, "automations");

        mFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(AutomationsActivity.this, NewAutomationActivity.class);
                resultLauncher.launch(i);
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
            }
        });

        adapter = new AutomationsAdapter();
        adapter.setListener(this);

        mList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mList.addItemDecoration(new ListDividerDecoration(this));
        mList.setItemAnimator(new DefaultItemAnimator());

        // Rows swipe left or right to delete. Drag flags are 0, so no drag ever reaches onMove.
        ItemTouchHelper.SimpleCallback sc = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // The swiped row's position gives its automation, which is then deleted by id
                // through the same path, with undo, as an editor request.
                Automation automation = adapter.getItem(viewHolder.getLayoutPosition());
                deleteAutomationById(automation.dbId);
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(sc);
        touchHelper.attachToRecyclerView(mList);

        updateEmptyState();
        mList.setAdapter(adapter);

        // Initial load from the store, run after the adapter is attached.
        reloadAutomations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The selection menu is inflated only while selectionMode is set; otherwise no items are
        // added here.
        if (selectionMode) {
            getMenuInflater().inflate(R.menu.menu_selected, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The home arrow, shown in selection mode, acts like back, which leaves selection mode.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.toolbar_delete) {
            deleteSelected();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // In selection mode a tap toggles the item, and deselecting the last one leaves the mode.
        if (selectionMode) {
            adapter.toggleSelection(position);
            if (adapter.getSelectedPositions().size() == 0) {
                exitSelectionMode();
            }
        } else {
            // Otherwise the editor opens for this automation, and its result arrives at
            // resultLauncher.
            Intent i = new Intent(this, NewAutomationActivity.class);
            long dbId = adapter.getItem(position).dbId;
            i.putExtra("EXTRA_AUTOMATION_ID", dbId);
            resultLauncher.launch(i);
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
        }
    }
}
