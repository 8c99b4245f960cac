/*
 * Connects the app to a Google Drive account through Google Sign-In and performs folder lookup,
 * creation, listing, upload and removal through the Drive files API. Sign-in starts in
 * startAuthorization, whose activity result reaches handleActivityResult; onSignedIn then builds
 * the Drive client, stores the email in default shared preferences and starts a DriveListCallback
 * listing to confirm access, while authorize rebuilds the client from a stored account string
 * instead. The drive field set by initDriveService is shared with DriveListCallback and must be
 * set before any method that queries Drive. Outcomes reach the CloudStorageListener given to
 * setListener, which may be null. Uploads walk a local directory tree, mirroring each subfolder
 * remotely, reporting cumulative byte progress and stopping when the session is cancelled.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.ProgressCallback;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.AppLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.cloudsync.CloudProvider;
import app.cloudsync.CloudServers;
import app.cloudsync.CloudStorageListener;
import app.cloudsync.RemotePath;
import app.ids.DrawableRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class GoogleDriveProvider extends CloudProvider {
    /**
     * Replaced by the activity passed to startAuthorization, so later sign-in and credential setup
     * use that activity.
     */
    private Context context;
    /**
     * Set from the signed-in account, cleared by authorize when appInstalled is false, and
     * persisted or removed by saveAccountId.
     */
    private String accountEmail;
    /**
     * Package-visible so DriveListCallback can report through it; every use checks it for null.
     */
    CloudStorageListener listener2;
    /**
     * Null until initDriveService runs; hasRootFolder reports whether it is set.
     */
    Drive drive;
    private String displayName;
    private String accountToken;
    private GoogleSignInClient signInClient;
    private RemotePath rootFolder;

    public GoogleDriveProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns only the first non-trashed child with exactly this name, or null when there is none;
     * an empty parentId searches the Drive root. Example: parentId abc and name It's give the
     * query 'abc' in parents and trashed = false and name = 'It\'s'.
     */
    @SneakyThrows
    public RemotePath findFile(String parentId, String fileName, boolean onlyFolders) {
        // quotes and backslashes must be escaped inside a Drive query string
        String escapedName = fileName == null ? null : fileName.replace("\\", "\\\\").replace("'", "\\'");
        String q = "'" + (TextUtils.isEmpty(parentId) ? "root" : parentId) + "' in parents and trashed = false and name = '" + escapedName + "'";
        if (onlyFolders) {
            q += " and mimeType = 'application/vnd.google-apps.folder'";
        }
        FileList list = null;


        list = drive.files().list().setQ(q).execute();


        if (list.getFiles().size() == 0) {
            return null;
        } else
            return toCloudFile(list.getFiles().get(0));
    }

    private String uniqueFileName(String parentId, String filename) {
        return uniqueFileNameAt(parentId, filename, 1);
    }

    /**
     * Tries name(1), name(2) and so on, returning the first one with no matching folder under
     * parentId; only folders are checked, so a plain file with that name does not block it.
     * Example: if Backup(1) exists but Backup(2) does not, the result is Backup(2).
     */
    private String uniqueFileNameAt(String parentId, String filename, int variation) {
        RemotePath file = findFile(parentId, filename + "(" + variation + ")", true);
        if (file == null) return filename + "(" + variation + ")";
        return uniqueFileNameAt(parentId, filename, variation + 1);
    }

    /**
     * Only name, id and the folder flag are copied; parent is left unset.
     */
    private RemotePath toCloudFile(File file) {
        RemotePath cloudFile = new RemotePath();
        cloudFile.name = file.getName();
        cloudFile.id = file.getId();
        cloudFile.directory = file.getMimeType().equals("application/vnd.google-apps.folder");
        return cloudFile;
    }

    /**
     * The drive.file scope limits the client to files the app created or the user opened with it.
     */
    private Scope getScope() {
        return new Scope(DriveScopes.DRIVE_FILE);
    }

    /**
     * Completion is asynchronous: success continues in onSignedIn, failure in onSignInError.
     */
    private void handleSignInIntent(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener(GoogleDriveProvider.this::onSignedIn)
            .addOnFailureListener(GoogleDriveProvider.this::onSignInError);

    }

    /**
     * Order matters: initDriveService must run first, because it sets accountEmail, which
     * saveAccountId persists, and drive, which the DriveListCallback listing uses.
     */
    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        initDriveService(googleSignInAccount);

        for (Scope s : googleSignInAccount.getGrantedScopes()) {

        }

        saveAccountId();

        GoogleSignIn.hasPermissions(googleSignInAccount, getScope());
        // a test listing confirms that the account can access the drive
        AsyncTasks.execute(new DriveListCallback(this));
    }

    /**
     * A recoverable auth error relaunches its consent intent, a message containing "8:" is
     * reported as the account being ready instead of a failure, and anything else goes to
     * onAuthError.
     */
    private void onSignInError(Exception e) {
        if (e instanceof UserRecoverableAuthIOException) {
            UserRecoverableAuthIOException ex = (UserRecoverableAuthIOException) e;
            resultLauncher.launch(ex.getIntent());
        } else if (e.getMessage() != null && e.getMessage().contains("8:")) {
            if (listener2 != null) listener2.onAccountReady(this);
        } else if (listener2 != null) {
            listener2.onAuthError(this, e);
        }
    }

    private void saveAccountId() {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            if (accountEmail != null) {
                edit.putString("google_drive_account_id", accountEmail);
            } else
                edit.remove("google_drive_account_id");
            // commit writes synchronously, so the stored id is saved before the confirming listing
            // starts.
            edit.commit();
    }

    /**
     * Keeps whatever base sets up on each request, then raises both the connect and read timeouts
     * to 600000 ms, ten minutes, for long chunked uploads.
     */
    private static HttpRequestInitializer withTimeouts(final HttpRequestInitializer base) {
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                base.initialize(httpRequest);
                httpRequest.setConnectTimeout(600000);
                httpRequest.setReadTimeout(600000);
            }
        };
    }

    /**
     * The credential asks for the same drive.file scope as sign-in and uses the signed-in account;
     * the client's root URL comes from CloudServers.driveRootUrl().
     */
    private void initDriveService(GoogleSignInAccount googleSignInAccount) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
            Collections.singleton(getScope().toString()));
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), withTimeouts(credential))
            .setApplicationName("SMS Backup, Print & Restore")
            .setRootUrl(CloudServers.driveRootUrl())
            .build();

        accountEmail = googleSignInAccount.getEmail();
        accountToken = googleSignInAccount.zad();
        displayName = googleSignInAccount.getDisplayName();
        // An empty display name falls back to the email, so getAccountName returns the email when
        // no name is given.
        if (TextUtils.isEmpty(displayName)) displayName = googleSignInAccount.getEmail();

    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * bytesUploaded is the running total across the whole walk, not a per-directory count; firstId
     * is the id of the first folder created or file uploaded.
     */
    private class UploadResult {
        long bytesUploaded;
        String firstId;
    }

    /**
     * Walks dir in listFiles order, creating a remote folder for each subdirectory through
     * createRemoteFile with forceCreate true, so an existing name gets a (n) suffix, and uploading
     * each file into targetFolder. uploadedSize is the running total passed in by the caller and
     * handed down to nested calls.
     */
    private UploadResult uploadDirectory(RemotePath targetFolder, java.io.File dir, final long totalSize, long uploadedSize, final ProgressCallback progress) {
        UploadResult result = new UploadResult();

        for (java.io.File file : dir.listFiles()) {
            // Cancellation is checked once per entry, so a partly walked directory returns with
            // the bytes counted so far.
            if (isSessionCancelled()) break;
            if (file.isDirectory()) {
                RemotePath newDir = createRemoteFile(targetFolder.id, null, file.getName(), true);
                if (TextUtils.isEmpty(result.firstId)) result.firstId = newDir.id;
                UploadResult res = uploadDirectory(newDir, file, totalSize, uploadedSize, progress);
                // the nested result already includes the bytes counted before it
                if (res != null)
                    uploadedSize = res.bytesUploaded;

            } else {
                // Offsets each file's own progress by the bytes finished before it. Example: after
                // a 100-byte file, a 50-byte file at 20 bytes reports 120 of totalSize.
                final long uploadedBefore = uploadedSize;
                String fileId = uploadFile(targetFolder.id, file.getName(), file, new ProgressCallback() {
                    @Override
                    public void onProgress(long uploadedSize2, long totalSize2) {
                        progress.onProgress(uploadedBefore + uploadedSize2, totalSize);
                    }
                });
                if (!TextUtils.isEmpty(fileId) && TextUtils.isEmpty(result.firstId)) result.firstId = fileId;
                // The local length is added even when the upload returned null after cancelling.
                uploadedSize += file.length();
            }
        }

        result.bytesUploaded = uploadedSize;

        return result;
    }

    /**
     * Sends the file in chunks through MediaHttpUploader and returns the new file's id; the remote
     * name comes from file, not from fileName.
     */
    @SneakyThrows
    public String uploadFile(String parentId, String fileName, java.io.File file, final ProgressCallback progress) {
        final long totalSize = file.length();
        File fileMetadata = new File();
        fileMetadata.setName(file.getName());
        // Without parents Drive places the file in the root.
        if (!TextUtils.isEmpty(parentId)) {
            fileMetadata.setParents(Collections.singletonList(parentId));
        }
        FileContent content = new FileContent(FileUtils2.getFileMimeType(context, file), file);
        AbstractGoogleClientRequest<File> request = drive.files().create(fileMetadata, content);
        MediaHttpUploader uploader = request.getMediaHttpUploader();
        // 262144 bytes is 256 KiB, the unit the uploader requires chunk sizes to be multiples of.
        uploader.setChunkSize(262144);
        uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
                // Throwing from the listener aborts the upload; once progress reaches 1.0 the
                // upload is not aborted.
                if (isSessionCancelled() && mediaHttpUploader.getProgress() < 1.0) {
                    throw new IOException("Upload canceled");
                }
                progress.onProgress(mediaHttpUploader.getNumBytesUploaded(), totalSize);
            }
        });
        JSONObject error = null;
        File uploaded;
        try {
            uploaded = request.execute();
        } catch (GoogleJsonResponseException e) {
            // The JSON body follows the first { in the message; when it has a message field, that
            // text is rethrown as a plain Exception. Exceptions thrown from this catch block are
            // not caught by the one below, so they propagate even after cancelling.
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message) && message.contains("{")) {
                String json = message.substring(message.indexOf("{"));
                try {
                    error = new JSONObject(json);
                } catch (Exception ignored) {
                    // the message tail is not valid JSON
                }
                if (error != null && error.has("message")) {
                    AppLog.logException(e);
                    throw new Exception(error.getString("message"));
                }
            }
            throw e;
        } catch (Exception e) {
            // a failure after cancelling is not reported
            if (!isSessionCancelled()) {
                throw e;
            }
            // Returning null after cancelling lets uploadDirectory stop at its next cancellation
            // check.
            return null;
        }
        return uploaded.getId();
    }

    /**
     * Rebuilds the client from a stored account string, then asks Drive whether the app is
     * installed for that account; when it is not, the account fields are cleared so getRootPath
     * and getAccountName return null, while drive stays set and hasRootFolder stays true. onready
     * runs in both cases but not when the check throws.
     */
    @Override
    @SneakyThrows
    public void authorize(String account, Runnable onready) {
        GoogleSignInAccount acc = GoogleSignInAccount.zab(account);
        initDriveService(acc);

        if (!drive.about().get().setFields("appInstalled").execute().getAppInstalled()) {
            accountEmail = null;
            displayName = null;
            accountToken = null;
        }
        onready.run();
    }

    /**
     * Keeps the activity as context and launches the sign-in intent through resultLauncher; its
     * result comes back in handleActivityResult.
     */
    @Override
    public void startAuthorization(AppCompatActivity context) {
        this.context = context;

        GoogleSignInOptions options = new GoogleSignInOptions.Builder()
            .requestEmail()
            .requestId()
            .requestProfile()
            .requestScopes(getScope())
            .build();


        signInClient = GoogleSignIn.getClient(this.context, options);
        // Clears any earlier sign-in on this client before the new sign-in intent is launched.
        signInClient.signOut();


        resultLauncher.launch(signInClient.getSignInIntent());
    }

    /**
     * RESULT_OK continues with the sign-in intent, RESULT_CANCELED is reported through
     * onAuthorized rather than as an error, and any other code goes to onAuthError with a null
     * exception.
     */
    @Override
    public void handleActivityResult(ActivityResult result)
    {
        if (result.getData() != null && result.getData().getExtras() != null) for (String k : result.getData().getExtras().keySet()) {
            result.getData().getExtras().get(k);
        }
        if (result.getResultCode() == Activity.RESULT_OK) {


            handleSignInIntent(result.getData());
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            if (listener2 != null) listener2.onAuthorized(this);
        } else {
            if (listener2 != null) listener2.onAuthError(this, null);
        }
    }


    @Override
    public void setListener(CloudStorageListener listener) {
        this.listener2 = listener;
    }

    @Override
    public String uploadFile(RemotePath targetFolder, java.io.File file, ProgressCallback progress) {
        // Treats file as a directory whose children go into targetFolder; the total from
        // FileUtils2.getSize is the denominator for progress, and the result is the first created
        // id or null.
        UploadResult res = uploadDirectory(targetFolder, file, FileUtils2.getSize(file), 0, progress);
        return res != null ? res.firstId : null;
    }

    @Override
    public void cancel() {

    }

    /**
     * Creates every slash-separated segment as a new folder under the previous one, without
     * looking for existing ones, and returns the last id. Example: parent P and path a/b create a
     * under P, then b under a, returning b's id; a/ stops after a, and a blank path returns
     * parentFolderId.
     */
    @Override
    @SneakyThrows
    public String createFolder(String parentFolderId, String path) {
        if (TextUtils.isEmpty(path.trim())) return parentFolderId;
        String[] parts = path.split("/");
        String folderId = null;
        File folderMetadata = new File();
        folderMetadata.setName(parts[0]);
        // An empty parent leaves parents unset, so Drive creates the folder in the root.
        if (!TextUtils.isEmpty(parentFolderId))
            folderMetadata.setParents(Collections.singletonList(parentFolderId));

        folderMetadata.setMimeType("application/vnd.google-apps.folder");

        File folder = null;
        folder = drive.files().create(folderMetadata).execute();
        folderId = folder.getId();


        if (path.contains("/") && path.indexOf("/") + 1 < path.length())
            return createFolder(folderId, path.substring(path.indexOf("/") + 1));
        else return folderId;
    }

    @Override
    @SneakyThrows
    public void setShared(String fileId, boolean force) {
        // An empty id does nothing; force deletes the file permanently, otherwise setting trashed
        // moves it to the trash.
        if (TextUtils.isEmpty(fileId)) return;

        if (force) {
            drive.files().delete(fileId).execute();
        } else {
            File fileMetadata = new File();
            fileMetadata.setTrashed(true);
            drive.files().update(fileId, fileMetadata).execute();
        }
    }

    @Override
    public String getRootPath() {
        // The account email, null before sign-in or after authorize finds the app not installed.
        return accountEmail;
    }

    @Override
    public String getAccountName() {
        return displayName;
    }

    /**
     * Resolves path one segment at a time, reusing an existing folder of that name or creating it;
     * with forceCreate an existing name instead gets a new sibling named by uniqueFileName. A
     * non-empty mimeType becomes the first segment and the walk starts at the Drive root. Example:
     * path A/B where A exists and B does not, forceCreate false: A's id is reused, B is created
     * under it, and the result carries B's id.
     */
    @Override
    public RemotePath createRemoteFile(String parentDirId, String mimeType, String path, boolean forceCreate) {
        String rootFolderId = parentDirId;
        if (!TextUtils.isEmpty(mimeType)) {
            path = mimeType + "/" + path;
            rootFolderId = "root";
        }

        // This is where the recursion ends. Only id is set; name and directory keep their defaults.
        if (TextUtils.isEmpty(path)) {
            RemotePath file = new RemotePath();
            file.id = parentDirId;
            return file;
        }

        String[] pathParts = path.split("/");
        RemotePath currentFile = findFile(rootFolderId, pathParts[0], true);
        if (currentFile == null) {
            currentFile = new RemotePath();
            currentFile.id = createFolder(rootFolderId, pathParts[0]);

        } else if (forceCreate) {
            currentFile.id = createFolder(rootFolderId, uniqueFileName(rootFolderId, pathParts[0]));
        }

        // Recursive calls pass a null mimeType so the prefix is added only once; the last segment
        // recurses with a null path to reach the base case.
        if (path.contains("/")) {
            return createRemoteFile(currentFile.id, null, path.substring(path.indexOf("/") + 1), forceCreate);
        } else return createRemoteFile(currentFile.id, null, null, forceCreate);
    }

    @Override
    public String getDisplayName2() {
        return accountToken;
    }

    @Override
    public int getTitleId() {
        return DrawableRes.google_drive;
    }

    @Override
    public RemotePath getCurrentFolder() {
        return rootFolder;
    }

    @Override
    public boolean hasRootFolder() {
        // True once initDriveService has built a client, whether or not an account is still
        // recorded.
        return drive != null;
    }

    @Override
    @SneakyThrows
    public List<RemotePath> listFolders(RemotePath parentFolder, boolean folders) {
        List<RemotePath> resultFiles = new ArrayList<>();
        // A null parent lists rootFolder, or the Drive root when rootFolder is not set.
        String q = "'" + (parentFolder == null ? (rootFolder == null ? "root" : rootFolder.id) : parentFolder.id) + "' in parents and trashed = false";
        if (folders)
            q += " and mimeType = 'application/vnd.google-apps.folder'";

        FileList list = drive.files().list().setQ(q).execute();


        for (File file : list.getFiles()) {

            RemotePath cf = new RemotePath();
            cf.name = file.getName();
            cf.directory = file.getMimeType().equals("application/vnd.google-apps.folder");
            cf.id = file.getId();
            cf.parent = parentFolder;
            resultFiles.add(cf);
        }
        return resultFiles;
    }
}
