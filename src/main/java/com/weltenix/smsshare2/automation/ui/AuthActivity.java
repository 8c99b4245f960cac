/*
 * Shows a dialog-style prompt to renew the login of a cloud account that an automation saves to.
 * onCreate loads the automation and the account from ObjectBox, or builds an unsaved account from
 * the intent extras, then fills the text and wires three buttons. Login creates a CloudProvider
 * that reports back through the CloudStorageListener callbacks and starts its sign-in through
 * authLauncher, whose results are passed to that provider. onAccountReady keeps the login only
 * when the provider's root path matches the expected account id, then queues the automation to
 * run. Remove strips the account from the destinations of every stored automation.
 */
package com.weltenix.smsshare2.automation.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.CloudAccount;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudStorageListener;
import app.cloudsync.CloudStorageSetup;
import app.core.BaseActivity;
import res.R;
import app.scheduler.AutomationScheduler;

import io.objectbox.BoxStore;

import java.util.Iterator;
import java.util.List;

/**
 * Dialog-style screen asking the user to log in again to a cloud account that an automation saves
 * to. It can also drop that account from every automation. Expects the extras
 * "extra_automation_id" and "extra_cloud_account_id", or "extra_account_id" and
 * "extra_provider_type" when no account is stored.
 */
public class AuthActivity extends BaseActivity implements CloudStorageListener
{
    /**
     * Account being re-authorized, either the stored record or a transient one built from extras;
     * its accountId is what removeAccount and onAccountReady compare against.
     */
    private CloudAccount cloudAccount;
    @BindView(R.id.description)
    public TextView mDescription;

    /**
     * Stays null until Login is pressed, which is why the result callback and onResume check it
     * first.
     */
    private CloudProvider authSession;
    @BindView(R.id.login)
    public Button mLogin;
    @BindView(R.id.cancel)
    public Button mCancel;
    @BindView(R.id.remove)
    public Button mRemove;

    private Automation automation;
    /**
     * Copy of cloudAccount.accountId taken in onCreate; any destination whose cloudId equals it is
     * removed by removeAccount.
     */
    private String accountId;
    private long automationId;

    /**
     * Handed to each new provider so it can open its sign-in screen and get the result back here.
     */
    private ActivityResultLauncher<Intent> authLauncher;

    /**
     * Builds a fresh provider on every press for the account's storage type, replacing any earlier
     * session. The listener and launcher must be set before startAuthorization so that callbacks
     * and activity results reach this screen.
     */
    private void startAuth()
    {
        authSession = CloudStorageSetup.createProvider(this, cloudAccount.storageType, false);
        authSession.setListener(this);
        authSession.setResultLauncher(authLauncher);
        authSession.startAuthorization(this);
    }

    private long cloudAccountId;
    /**
     * Loads every automation and uses the iterator to drop, while looping, each destination whose
     * cloudId equals accountId. Only automations that changed are written back. The CloudAccount
     * record itself is not deleted here.
     */
    private void removeAccount()
    {
        BoxStore store = App.openBoxStore(this);
        List<Automation> automations = store.boxFor(Automation.class).getAll();

        // Find which automations uses this account
        for (Automation automation : automations) {
            boolean automationUsesThisAccount = false;

            Iterator<AutomationDestination> itr = automation.saveLocations.iterator();
            while (itr.hasNext()) {
                AutomationDestination destination = itr.next();
                // equals is called on cloudId, so every destination has to carry a non-null
                // cloudId.
                if (destination.cloudId.equals(accountId)) {

                    // Remove the account from the automation
                    itr.remove();
                    automationUsesThisAccount = true;
                }
            }

            // Save the automation
            if (automationUsesThisAccount) {
                store.boxFor(Automation.class).put(automation);
            }
        }

        // Toast and finish
        Toast.makeText(this, R.string.account_was_removed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every release except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // With no title and a transparent window background, the layout appears as a floating
        // card. The window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            Drawable d = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            window.setBackgroundDrawable(d);
        }
        setContentView(R.layout.activity_auth);

        // Touches outside the card do not close it, so the user leaves through a button or back.
        setFinishOnTouchOutside(false);

        // Bind views
        ButterKnife.bind(this);

        Intent i = getIntent();
        if (i == null) finish();
        BoxStore store = App.openBoxStore(this);

        // Get automation id
        automationId = i.getLongExtra("extra_automation_id", 0);
        // The automation is used only to queue a run after a successful login.
        automation = store.boxFor(Automation.class).get(automationId);

        cloudAccountId = i.getLongExtra("extra_cloud_account_id", 0);
        // ObjectBox rejects id 0, which a missing extra gives.
        if (cloudAccountId != 0) cloudAccount = store.boxFor(CloudAccount.class).get(cloudAccountId);
        if (cloudAccount == null) {
            // The worker found no stored account for the destination and names it by id and type.
            cloudAccount = new CloudAccount();
            // Without the extra, the type falls back to 0, which is also used as an index into
            // summaryIds below.
            cloudAccount.storageType = i.getIntExtra("extra_provider_type", 0);
            cloudAccount.accountId = i.getStringExtra("extra_account_id");
            // With no stored display name, the id is shown as the name in the texts.
            cloudAccount.accountName = cloudAccount.accountId;
        }
        accountId = cloudAccount.accountId;

        // storageType indexes CloudStorageSetup.summaryIds directly, so it has to be a valid index
        // into that array.
        String storageType = getString(CloudStorageSetup.summaryIds[cloudAccount.storageType]);
        String startWithAuthString = getString(R.string.to_save_files_to_x_re_login_to_s, storageType, cloudAccount.accountName);
        mDescription.setText(startWithAuthString);

        mLogin.setText(getString(R.string.re_login_to_s, cloudAccount.accountName));
        mLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startAuth();
            }
        });
        mRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                removeAccount();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Registered during onCreate, as the AndroidX result API requires registration before the
        // activity starts. Results are passed on only when a provider exists.
        authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (authSession != null) {
                            authSession.handleActivityResult(result);
                        }
                    }
                });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Whenever the screen returns to the foreground, an existing provider session is
        // cancelled.
        if (authSession != null) authSession.cancel();
    }

    @Override
    public void onAuthorizing(CloudProvider session)
    {

    }

    @Override
    public void onAuthorized(CloudProvider session)
    {

    }

    /**
     * Accepts the login only when the provider's root path equals the expected account id, because
     * the user can pick another account in the provider's sign-in flow. On a match, the session is
     * saved through AutomationHelper, the automation is queued to run now, and the screen closes.
     * On a mismatch, the screen stays open so Login can be tried again.
     */
    @Override
    public void onAccountReady(CloudProvider session)
    {
        if (authSession.getRootPath().equals(cloudAccount.accountId)) {
            // Save new auth
            AutomationHelper.saveCloudAccount(App.openBoxStore(this), session);
            Toast.makeText(this, R.string.re_login_successful, Toast.LENGTH_LONG).show();
            AutomationScheduler.scheduleImmediately(AuthActivity.this, automation, true);
            finish();
        } else {
            // Authorized to the wrong account
            Toast.makeText(this, getString(R.string.error_select_account_you_want_to_login_to, cloudAccount.accountName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty: an auth error shows no message, and the dialog stays open.
     */
    @Override
    public void onAuthError(CloudProvider session, Exception error)
    {

    }
}
