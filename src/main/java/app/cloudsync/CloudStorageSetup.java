/*
 * Runs the flow for choosing where backups go: a local folder through the system tree picker, or a
 * cloud account through a CloudProvider. registerLaunchers must run first, because it creates both
 * result launchers. selectType then either opens the picker or builds a provider, gives it the
 * launcher and this object as listener, and starts authorization behind a progress dialog. The
 * listener callbacks hide the progress, show errors, or turn the ready account into an
 * AutomationDestination for the activity's SavedLocationListener.
 */
package app.cloudsync;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.automation.AutomationHelper;
import com.weltenix.smsshare2.automation.cloudstorage.providers.DropboxProvider;
import com.weltenix.smsshare2.automation.cloudstorage.providers.GoogleDriveProvider;
import com.weltenix.smsshare2.automation.cloudstorage.providers.OneDriveProvider;
import com.weltenix.smsshare2.automation.ui.storagedialog.StorageTypeChooseDialog;
import com.weltenix.smsshare2.customize.filenames.ParametersCategory;
import com.weltenix.smsshare2.dialogs.NewSavedLocationDialog;
import com.weltenix.smsshare2.dialogs.abstruct.ProgressDialog2;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;

import app.dialogs.DialogHelper;
import app.ids.DrawableRes;
import app.ids.StringRes;

import java.util.HashMap;
import java.util.Map;

public class CloudStorageSetup implements CloudStorageListener {

    /**
     * Indexed by storage type as selectType and createProvider use it: 0 local folder, 1 Dropbox,
     * 2 Google Drive, 3 OneDrive. This array holds drawable ids and summaryIds holds string ids.
     */
    public static final int[] titleIds = {DrawableRes.storageFolder, DrawableRes.storageDropbox, DrawableRes.storageGoogleDrive, DrawableRes.storageOneDrive};
    public static final int[] summaryIds = {StringRes.storageFolder, StringRes.storageDropbox, StringRes.storageGoogleDrive, StringRes.storageOneDrive};
    public static boolean[] persistFlags = {false, true, false, true};
    /**
     * Static, so every setup instance that asks for a cached provider shares one per type, and the
     * latest selectType overwrites that provider's launcher and listener.
     */
    private static Map<Integer, CloudProvider> providerCache = new HashMap<>();
    private final FragmentManager fragmentManager;
    private final AppCompatActivity activity;
    private int selectedType;
    private CloudProvider provider;
    private ActivityResultLauncher<Intent> activityLauncher;
    private ActivityResultLauncher<Uri> treePickerLauncher;
    /**
     * Set only when the activity implements SavedLocationListener; the picker callback,
     * onLocationSaved and onAccountReady call it without a null check.
     */
    private SavedLocationListener locationListener;
    /**
     * When true, a ready cloud account opens NewSavedLocationDialog; when false, the destination
     * is delivered at once with folderPath taken from the CLOUD filename preference.
     */
    private boolean promptAfterPick = true;

    public CloudStorageSetup(AppCompatActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.activity = activity;
        if (activity instanceof SavedLocationListener) {
            locationListener = (SavedLocationListener) activity;
        }
    }

    public CloudStorageSetup(AppCompatActivity activity, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        if (activity instanceof SavedLocationListener) {
            locationListener = (SavedLocationListener) activity;
        }
    }

    /**
     * With cached true, a stored provider is reused, even a null one stored for an unknown type.
     * Any type other than 1, 2 or 3 yields null, and only cached calls add to the cache.
     */
    public static CloudProvider createProvider(Context context, int type, boolean cached) {
        if (cached && providerCache.containsKey(type)) {
            return providerCache.get(type);
        }
        CloudProvider provider = null;
        switch (type) {
            case 1:
                provider = new DropboxProvider(context, "YOUR_DROPBOX_APP_KEY");
                break;
            case 2:
                provider = new GoogleDriveProvider(context);
                break;
            case 3:
                provider = new OneDriveProvider(context);
                break;
        }
        if (cached) {
            providerCache.put(type, provider);
        }
        return provider;
    }

    /**
     * Does nothing until registerLaunchers has run. The null input opens the picker with no
     * starting folder, and a device without a picker app gets an alert instead.
     */
    private void launchTreePicker() {
        if (treePickerLauncher != null) {
            try {
                treePickerLauncher.launch(null);
            } catch (ActivityNotFoundException e) {
                DialogHelper.showAlertRes(activity, StringRes.folderPickerMissing);
            }
        }
    }

    /**
     * Only closes the progress dialog; the destination is built in onAccountReady, not here.
     */
    @Override
    public void onAuthorized(CloudProvider provider) {

        ProgressDialog2.hideProgress();
    }


    @Override
    public void onAuthorizing(CloudProvider provider) {
        ProgressDialog2.showProgress(activity.getSupportFragmentManager());
    }

    public void showStorageChooser() {
        StorageTypeChooseDialog.showDialog(fragmentManager);
    }

    /**
     * Uses registerForActivityResult, which AndroidX requires before the activity reaches STARTED.
     * It must also run before selectType, so the provider gets a non-null launcher.
     */
    public void registerLaunchers() {
        treePickerLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.OpenDocumentTree(),
                new ActivityResultCallback<Uri>() {

                    @Override
                    public void onActivityResult(Uri uri) {
                        if (uri == null) {
                            return;
                        }
                        // Persisting the grant keeps folder access across restarts; a failure is
                        // logged and the folder is still delivered.
                        try {
                            activity.getContentResolver()
                                    .takePersistableUriPermission(
                                            uri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    );
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }

                        // In a type 0 destination, the tree Uri string serves as both folder path
                        // and id, with no cloud path.
                        AutomationDestination destination = new AutomationDestination();
                        destination.pathMode = 0;
                        destination.folderPath = uri.toString();
                        destination.cloudId = uri.toString();
                        destination.cloudPath = null;
                        locationListener.onLocationReady(destination);
                    }
                }
        );
        activityLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Results go to the provider selectType picked last; after a type 0 choice
                        // it is null and the result is dropped.
                        if (provider != null) {
                            provider.handleActivityResult(result);
                        }
                    }
                }
        );
    }

    /**
     * Nulling the fields makes launchTreePicker a no-op, and a later selectType hands providers a
     * null launcher until registerLaunchers runs again.
     */
    public void unregisterLaunchers() {
        if (treePickerLauncher != null) {
            treePickerLauncher.unregister();
            treePickerLauncher = null;
        }
        if (activityLauncher != null) {
            activityLauncher.unregister();
            activityLauncher = null;
        }
    }

    @Override
    public void onAuthError(CloudProvider provider, Exception error) {
        // Shows the exception text when there is one, otherwise a generic alert; either way it
        // closes the progress dialog.
        if (error != null && error.getMessage() != null) {
            DialogHelper.showAlertText(activity, error.getMessage());
        } else {
            DialogHelper.showAlert(activity);
        }
        ProgressDialog2.hideProgress();
    }

    public void cancelProvider() {
        if (provider != null) {
            provider.cancel();
        }
    }

    public void onLocationSaved(NewSavedLocationDialog dialog, AutomationDestination destination) {
        locationListener.onLocationReady(destination);
    }

    /**
     * Type 0 opens the folder picker, and clearing provider stops activity results from reaching
     * an earlier provider. Other types show progress, which onAuthorized, onAuthError or
     * onAccountReady hide, and set the launcher and listener before startAuthorization.
     */
    public void selectType(int type) {
        selectedType = type;
        if (type == 0) {
            launchTreePicker();
            provider = null;
            return;
        }

        ProgressDialog2.showProgress(activity.getSupportFragmentManager());
        provider = createProvider(activity, type, true);
        provider.setResultLauncher(activityLauncher);
        provider.setListener(this);
        provider.startAuthorization(activity);
    }

    public void setPromptAfterPick(boolean promptAfterPick) {
        this.promptAfterPick = promptAfterPick;
    }

    /**
     * Saves the account record, then builds a destination with pathMode set to the provider type,
     * cloudPath to the account name and cloudId to the root path.
     */
    @Override
    public void onAccountReady(CloudProvider provider) {
        AutomationHelper.saveCloudAccount(App.boxStore, provider);
        ProgressDialog2.hideProgress();
        AutomationDestination destination = new AutomationDestination();
        destination.pathMode = provider.getType();
        destination.cloudPath = provider.getAccountName();
        destination.cloudId = provider.getRootPath();
        if (promptAfterPick) {
            NewSavedLocationDialog.showDialog(activity.getSupportFragmentManager(), destination);
        } else {
            destination.folderPath = PreferencesHelper.getInstance().filenames.get(ParametersCategory.CLOUD);
            locationListener.onLocationReady(destination);
        }
    }

    /**
     * Implemented by the hosting activity to receive the chosen destination, either a local tree
     * Uri or a cloud account.
     */
    public interface SavedLocationListener {

        void onLocationReady(AutomationDestination destination);
    }
}
