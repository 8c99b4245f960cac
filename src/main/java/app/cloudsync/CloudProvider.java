/*
 * Abstract base for a cloud storage backend. Subclasses authorize, upload files, list and create
 * folders and report account details, while this class holds the state they share. A setup screen
 * gives each provider a listener for authorization and account events and an activity result
 * launcher before it calls startAuthorization. An upload may be given a CancelSignal session to
 * poll.
 */
package app.cloudsync;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.ProgressCallback;

import java.io.File;
import java.util.List;

public abstract class CloudProvider {
    protected CancelSignal session;
    public CloudStorageListener listener;
    public ActivityResultLauncher<Intent> resultLauncher;

    public void setSession(CancelSignal session) {
        this.session = session;
    }

    /**
     * A null session counts as not cancelled, so a provider that never gets setSession never stops
     * early.
     */
    protected boolean isSessionCancelled() {
        return session != null && session.isCancelled();
    }

    public void setListener(CloudStorageListener listener) {
        this.listener = listener;
    }

    public abstract String getDisplayName2();

    public abstract int getType();

    public abstract int getTitleId();

    public abstract void startAuthorization(AppCompatActivity context);

    public void setResultLauncher(ActivityResultLauncher<Intent> launcher) {
        resultLauncher = launcher;
    }

    /**
     * Does nothing here; the setup screen forwards results from its shared launcher to this
     * method, so a provider that starts an activity through resultLauncher overrides it to finish
     * authorization.
     */
    public void handleActivityResult(ActivityResult activityResult) {

    }

    public abstract void authorize(String code, Runnable callback) throws Exception;

    public abstract String uploadFile(RemotePath file, File localPath, ProgressCallback callback) throws Exception;

    public abstract void cancel();

    public abstract String getAccountName();

    public abstract String getRootPath();

    public abstract RemotePath createRemoteFile(String filename, String relativePath, String parent, boolean publicUrl) throws Exception;

    public abstract List<RemotePath> listFolders(RemotePath path, boolean includeFiles) throws Exception;

    /**
     * True only when the subclass reports a non-null root path.
     */
    public boolean hasRootFolder() {
        return getRootPath() != null;
    }

    public RemotePath getCurrentFolder() {
        return null;
    }

    public abstract String createFolder(String customName, String currentFolder);

    /**
     * Deletes the item with this id: pruning old backups and a cancelled upload call it. True asks
     * Drive for a permanent delete instead of the bin; the other services ignore it.
     */
    public abstract void setShared(String message, boolean b) throws Exception;
}
