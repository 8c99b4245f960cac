/*
 * Confirms a newly created automation by loading it by id from the object box store and showing
 * its name, summary, next run date and save location. The loaded automation is kept in a field so
 * the positive button can schedule an immediate run. Both buttons lead to the automations list,
 * and the positive one only does so after scheduling succeeds.
 */
package com.weltenix.smsshare2.dialogs.animateddialogs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.ui.AutomationsActivity;
import com.weltenix.smsshare2.dialogs.abstruct.AnimatedDialogActivity;

import app.cloudsync.CloudStorageSetup;
import app.ids.AnimRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import ids.StringRes;
import app.scheduler.AutomationScheduler;

import java.util.Date;

public class AutomationCreatedDialogActivity extends AnimatedDialogActivity {

    @Override
    protected String getAnimationPath() {
        return "anim/success.json";
    }

    private Automation automation;

    @Override
    protected View createDialogContent() {
        View v = getLayoutInflater().inflate(LayoutRes.automationCreatedDialog, null);
        // With no id extra the lookup uses -1, so callers must pass EXTRA_AUTOMATION_ID for the
        // fields below to be filled.
        long aid = getIntent().getLongExtra(EXTRA_AUTOMATION_ID, -1L);
        automation = App.openBoxStore(this).boxFor(Automation.class).get(aid);
        TextView tvAutomationName = (TextView) v.findViewById(IdRes.automationName);
        TextView tvAutomationSummary = (TextView) v.findViewById(IdRes.automationSummary);
        TextView tvAutomationSaveLocation = (TextView) v.findViewById(IdRes.automationSaveLocation);
        TextView tvAutomationNextRunDate = (TextView) v.findViewById(IdRes.automationNextRunDate);

        tvAutomationName.setText(automation.name);
        tvAutomationSummary.setText(AutomationHelper.getAutomationSummary(this, automation));
        Date date = AutomationScheduler.getNextRunDate(automation);
        // The date is formatted with the device's short date format for the application context.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        tvAutomationNextRunDate.setText(getString(StringRes.nextRunDate, dateFormat.format(date)));
        // Only the first save location is shown, so the automation is expected to have at least
        // one.
        AutomationDestination dest = automation.saveLocations.get(0);
        // The destination's pathMode indexes CloudStorageSetup.summaryIds to pick the storage
        // label, which is joined to the resolved path with "/".
        String cloudLabel = getString(CloudStorageSetup.summaryIds[dest.pathMode]);
        String resolvedAutomationSaveLocationPath = dest.resolvePath(automation.name);
        tvAutomationSaveLocation.setText(cloudLabel + "/" + resolvedAutomationSaveLocationPath);

        return v;
    }

    @Override
    protected String getPositiveText() {
        return getString(StringRes.automationCreatedPositiveButton);
    }

    @Override
    protected void onNegativeClicked() {
        Intent intent = new Intent(this, AutomationsActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimRes.activityEnter, AnimRes.activityExit);
        finish();
    }

    @Override
    protected void onPositiveClicked() {
        boolean scheduled = AutomationScheduler.scheduleImmediately(this, automation, true);
        // If scheduling fails the dialog stays open with the button still visible, so the user can
        // try again.
        if (scheduled) {
            mPositive.setVisibility(View.GONE);

            Intent intent = new Intent(this, AutomationsActivity.class);
            startActivity(intent);
            overridePendingTransition(AnimRes.activityEnter, AnimRes.activityExit);

            finish();
        }
    }

    public static final String EXTRA_AUTOMATION_ID = "extra_automation_id";

}
