/*
 * Connects the app to a Dropbox account and uploads local files and folder trees to it.
 * Authorization begins in startAuthorization, which either offers saved accounts in a picker or
 * starts the PKCE OAuth flow. After that, cancel() picks up the OAuth result, or onAccountSelected
 * reuses a stored credential. Either way a credential becomes the shared client, and a background
 * account lookup fills accountId and accountName and then saves the account, with any profile
 * photo, to default shared preferences under "pref_accounts". Uploads walk a local directory
 * recursively, creating remote folders and sending each file through a cancellable task, while
 * progress is summed across the whole tree.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.users.FullAccount;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.ProgressCallback;

import app.accounts.picker.AccountPickerDialog;
import app.accounts.picker.AccountPickerDialog.Account;
import app.accounts.picker.AccountPickerDialog.AccountSelectionListener;
import app.cloudsync.CloudProvider;
import app.cloudsync.CloudServers;
import app.cloudsync.RemotePath;
import ids.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropboxProvider extends CloudProvider implements AccountSelectionListener
{

    private String accountName;
    private String accountId;
    private Context context;
    /**
     * Set by startAuthorization; cancel() collects an OAuth result only while this is true.
     */
    private boolean pendingAuth = false;

    /**
     * Restores any saved session at once, so a provider built when "pref_credential" is stored
     * starts an account lookup in the background.
     */
    public DropboxProvider(Context context, String appKey)
    {
        this.context = context;
        this.appKey = appKey;

        this.accountName = null;

        restoreSession();
    }

    /**
     * Writes the picker accounts as a JSON array using the same keys loadAccounts reads back, e.g.
     * label becomes "name" and extraData becomes "credentials".
     */
    @NonNull
    private static String serializeAccounts(List<Account> existingAccounts) throws JSONException {
        JSONArray array = new JSONArray();
        for (Account account : existingAccounts)
        {
            JSONObject object = new JSONObject();
            object.put("name", account.label);
            object.put("credentials", account.extraData);
            object.put("email", account.detail);
            object.put("imagePrefKey", account.imageKey);
            object.put("id", account.key);
            array.put(object);
        }
        return array.toString();
    }

    /**
     * Builds the preference key for an account's photo from the class name and account id, e.g. id
     * "abc" gives "<class name> abc photo".
     */
    private String photoPreferenceKey(String aid) {
        return  getClass().getName() + " " + aid + " photo";
    }

    /**
     * Blocking network call, run only from background tasks; on success it also starts the photo
     * load, which ends by saving the account.
     */
    private void loadAccountInfo()
    {
        if (client != null)
        {
            try
            {
                final FullAccount account = client.users().getCurrentAccount();
                accountName = account.getName().getDisplayName();
                accountId = account.getAccountId();
                loadProfilePhoto(account);
                return;
            }
            catch (DbxException e)
            {
            }

            // Reached only when the lookup threw; callers test for a null accountId to detect a
            // credential that no longer works. With no client, nothing changes.
            accountId = null;
            accountName = null;
        }
    }

    /**
     * Runs loadAccountInfo off the calling thread and calls onDone after success or error alike,
     * so callers must check accountId to learn the outcome.
     */
    private void loadAccountInfoAsync(final Runnable onDone)
    {

        AsyncTasks.execute(new AsyncTasks.TaskCallback() {
            @Override
            public Object doInBackground() {
                loadAccountInfo();
                return null;
            }

            @Override
            public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                super.onError(e, taskResult);
                if (onDone != null)
                {
                    onDone.run();
                }
            }

            @Override
            public void onSuccess(Object o, AsyncTasks.TaskResult taskResult) {
                super.onSuccess(o, taskResult);
                if (onDone != null)
                {
                    onDone.run();
                }
            }
        });
    }

    /**
     * Clears the session, then rebuilds it from the credential JSON saved under "pref_credential"
     * if that key exists.
     */
    private void restoreSession()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        credential = null;
        client = null;
        accountName = null;

        if (prefs.contains("pref_credential"))
        {
            try
            {
                initClient(prefs.getString("pref_credential", "{}"));
                loadAccountInfoAsync(null);
            }
            catch (JsonReadException e)
            {
                // A stored credential that can't be parsed makes the constructor fail with an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Shared by the remote calls: client stays null until initClient or cancel() builds it from a
     * non-null credential, so uploads, listings and folder creation need authorization first.
     */
    private DbxCredential credential;
    private final String appKey;
    private DbxClientV2 client;

    /**
     * Parses the credential JSON; a client is built only when parsing yields a credential,
     * otherwise any earlier client stays in place.
     */
    private void initClient(String accessToken) throws JsonReadException {
        this.credential = DbxCredential.Reader.readFully(accessToken);

        if (credential != null) {
            DbxRequestConfig requestConfig = CloudServers.dropboxConfig(context.getPackageName());
            client = new DbxClientV2(requestConfig,credential);
        }
    }

    /**
     * Reads the saved account list; a missing preference gives an empty list.
     */
    private ArrayList<Account> loadAccounts()
    {
        ArrayList<Account> result = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String data = prefs.getString("pref_accounts", "[]");
        // The catch sits outside the loop, so a malformed entry ends parsing, and the accounts
        // read before it are still returned.
        try
        {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.getJSONObject(i);
                Account account = new Account(object.getString("name"), object.getString("id"), object.getString("email"));
                account.extraData = object.getString("credentials");
                // optString yields an empty string when an entry has no photo key, instead of
                // throwing.
                account.imageKey = object.optString("imagePrefKey");
                result.add(account);
            }
        }
        catch (JSONException e)
        {
        }
        return result;
    }

    /**
     * Removes every entry whose key equals id, in place, and returns the same list; removing
     * through the iterator avoids the ConcurrentModificationException that a for-each removal
     * would raise.
     */
    private List<Account> removeAccountById(List<Account> accounts, String id)
    {
        Iterator<Account> it = accounts.iterator();
        while (it.hasNext())
        {
            if (it.next().key.equals(id))
            {
                it.remove();
            }
        }
        return accounts;
    }

    /**
     * Downloads the profile photo in the background when a URL exists; every path ends in
     * saveAccount, with null bytes when there is no URL or the download fails.
     */
    private void loadProfilePhoto(final FullAccount account) {
        if (account.getProfilePhotoUrl() != null)
        {
            AsyncTasks.execute(new AsyncTasks.TaskCallback() {
                @Override
                public Object doInBackground() {
                    try
                    {
                        return IOUtils.toByteArray(new URL(account.getProfilePhotoUrl()).openStream());
                    }
                    catch (IOException e)
                    {
                        // let the failure reach onError unchanged
                        throw sneakyThrow(e);
                    }
                }

                @Override
                public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                    AppLog.logException(e);
                    saveAccount(account, null);
                    super.onError(e, taskResult);
                }

                @Override
                public void onSuccess(Object o, AsyncTasks.TaskResult taskResult) {
                    super.onSuccess(o, taskResult);
                    saveAccount(account, (byte[]) o);
                }
            });
        }
        else
        {
            saveAccount(account, null);
        }
    }

    /**
     * Adds or replaces this account in "pref_accounts". The current credential's string form is
     * stored as extraData so that onAccountSelected can rebuild a client from it, and the photo is
     * stored Base64-encoded under its own key.
     */
    private void saveAccount(FullAccount account, @Nullable byte[] photo)
    {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        List<Account> accounts = loadAccounts();
        Account newAccount = new Account(account.getName().getDisplayName(), account.getAccountId(), account.getEmail());
        newAccount.extraData = credential.toString();
        if (photo != null)
        {
            prefs.putString(photoPreferenceKey(account.getAccountId()), Base64.encodeToString(photo, Base64.DEFAULT));
            newAccount.imageKey = photoPreferenceKey(account.getAccountId());
        }

        // Dropping any entry with the same id first keeps one entry per account, with the newest
        // appended last.
        accounts = removeAccountById(accounts, newAccount.key);

        try
        {
            accounts.add(newAccount);
            prefs.putString("pref_accounts", serializeAccounts(accounts));
            prefs.apply();
        }
        catch (JSONException e)
        {

        }
        
    }

    /**
     * Uploads each entry of localPath below rootRemotePath, recursing into subfolders.
     * currentPosition is the byte count already sent, the returned totalSize is the position after
     * this folder, and remoteId is the first non-empty id of a folder or file created here.
     */
    private UploadResult uploadFolder(String rootRemotePath, File localPath, final long totalSize, long currentPosition, final ProgressCallback listener) throws Exception
    {
        UploadResult uploadResult = new UploadResult();
        for (File child : localPath.listFiles()) {
            String remotePath;
            // A cancelled session stops the walk, so totalSize then covers only the entries
            // handled before it.
            if (isSessionCancelled()) break;
            if (child.isDirectory()) {
                remotePath = rootRemotePath + "/" + child.getName();
                // The second argument asks for autorename, so a taken name yields a renamed
                // folder, and the recursion uses the path the server actually created.
                CreateFolderResult res = client.files().createFolderV2(remotePath, true);
                if (TextUtils.isEmpty(uploadResult.remoteId))
                {
                    uploadResult.remoteId = res.getMetadata().getId();
                }
                // Example: after a 100-byte file currentPosition is 100; a subfolder holding a
                // 50-byte file is called with 100 and returns 150, which becomes the new position.
                UploadResult subUploadResult = uploadFolder(res.getMetadata().getPathDisplay(), child, totalSize, currentPosition, listener);
                // the sub-result already includes the starting position
                currentPosition = subUploadResult.totalSize;
            } else {
                remotePath = rootRemotePath + "/" + child.getName();
                // Copied to a final local so the callback can add this file's starting offset:
                // with base 100 and 30 bytes sent, progress reads 130 of totalSize.
                final long base = currentPosition;

                String id = uploadFile(null, remotePath, child, new ProgressCallback() {
                    @Override
                    public void onProgress(long progress, long total) {
                        listener.onProgress(base + progress, totalSize);
                    }
                });

                if (TextUtils.isEmpty(uploadResult.remoteId))
                {
                    uploadResult.remoteId = id;
                }
                // Advances by the file's full length once its upload returns.
                currentPosition += child.length();
            }
        }
        uploadResult.totalSize = currentPosition;
        return uploadResult;
    }

    /**
     * Uploads one file and returns its Dropbox id, or null when the session was cancelled.
     */
    public String uploadFile(String rootRemotePath, String remotePath, File localPath, final ProgressCallback listener) throws Exception
    {
        final long fileSize = localPath.length();
        final FileInputStream file = new FileInputStream(localPath);
        // Autorename gives the file a new name instead of failing when the path is taken, and
        // strict conflict counts even identical contents at that path as a conflict.
        UploadUploader uploader = client.files().uploadBuilder(remotePath)
                .withAutorename(true)
                .withStrictConflict(true)
                .start();
        try
        {
            // Run through the session so that cancelling aborts the uploader mid-transfer.
            return session.runCancellable(new DropboxUploadTask(this, uploader, file, listener, fileSize));
        }
        catch (Exception e)
        {
            // Any failure after a cancel, such as the aborted transfer, is reported as a null id
            // rather than as an error.
            if (isSessionCancelled())
            {
                return null;
            }
            else
            {
                throw e;
            }
        }
    }


    /**
     * Tries the chosen account's saved credential: initClient parses it and a background lookup
     * checks that it still works. A parse failure, a lookup error or a cleared accountId falls
     * back to a fresh PKCE OAuth flow.
     */
    @Override
    public void onAccountSelected(AccountPickerDialog dialog, Account account) {
        try
        {
            initClient(account.extraData);
            AsyncTasks.execute(new AsyncTasks.TaskCallback() {
                @Override
                public Object doInBackground() {
                    loadAccountInfo();
                    return null;
                }

                @Override
                public void onError(Exception e, AsyncTasks.TaskResult taskResult) {
                    super.onError(e, taskResult);
                    Auth.startOAuth2PKCE(context,appKey, DbxRequestConfig.newBuilder(context.getPackageName()).build());
                }

                @Override
                public void onSuccess(Object o, AsyncTasks.TaskResult taskResult) {
                    super.onSuccess(o, taskResult);

                    // loadAccountInfo clears accountId when the server rejects the credential, so
                    // null here means the stored credential is unusable.
                    if (accountId == null)
                    {
                        Auth.startOAuth2PKCE(context,appKey, DbxRequestConfig.newBuilder(context.getPackageName()).build());
                    }
                    else if (listener != null)
                    {
                        listener.onAccountReady(DropboxProvider.this);
                    }
                }
            });

        }
        catch (JsonReadException e)
        {
            AppLog.logException(e);
            Auth.startOAuth2PKCE(context,appKey, DbxRequestConfig.newBuilder(context.getPackageName()).build());
        }

        // Runs right away, before the background check finishes.
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onDialogCancelled(AccountPickerDialog dialog) {
        if (listener != null)
        {
            listener.onAuthorized(this);
        }
    }

    /**
     * The dialog's OK starts a fresh OAuth flow instead of using a saved account.
     */
    @Override
    public void onDialogOk(AccountPickerDialog dialog) {
        Auth.startOAuth2PKCE(context,appKey, DbxRequestConfig.newBuilder(context.getPackageName()).build());
        dialog.dismissAllowingStateLoss();
    }


    private class UploadResult
    {
        String remoteId;
        long totalSize;
    }

    @Override
    public String createFolder(String parentPath, String name) {

        // An empty or "/" parent gives "/" + name unless name already starts with "/", e.g. "sms"
        // becomes "/sms"; otherwise parent "Backups" and name "sms" give "Backups/sms".
        if (TextUtils.isEmpty(parentPath) || "/".equals(parentPath))
        {
            if (!name.startsWith("/"))
            {
                name = "/" + name;
            }
        }
        else
        {
            name = parentPath + "/" + name;
        }

        try
        {
            client.files().createFolderV2(name, true);
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    @Override
    public void setShared(String remoteId, boolean shared) throws Exception {
        try {
            client.files().deleteV2(remoteId);
        } catch (Exception e) {
            // Turns a not-found error into FileNotFoundException by parsing the JSON that follows
            // the first "{" in the message; a "path_lookup" of "not_found" triggers it, and every
            // other case rethrows the original exception.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("{"))
            {
                String jsonData = e.getMessage().substring(e.getMessage().indexOf("{"));
                try
                {
                    JSONObject obj = new JSONObject(jsonData);
                    if (obj.has("path_lookup"))
                    {
                        if (obj.getString("path_lookup").equals("not_found"))
                        {
                            throw new FileNotFoundException(e.getMessage());
                        }
                    }
                }
                catch (JSONException ex)
                {

                }
            }
            throw e;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getRootPath() {
        return accountId;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    /**
     * Creates the folder remoteParentPath/rootRemotePath and returns it as a RemotePath, e.g.
     * "Backups" and "sms" give "/Backups/sms", and an empty parent gives "/sms".
     */
    @Override
    public RemotePath createRemoteFile(String name, String remoteParentPath, String rootRemotePath, boolean overwrite) throws DbxException {
        String remoteId = null;
        if (!TextUtils.isEmpty(remoteParentPath))
        {
            rootRemotePath = remoteParentPath + "/" + rootRemotePath;
        }

        if (!rootRemotePath.startsWith("/"))
        {
            rootRemotePath = "/" + rootRemotePath;
        }

        try
        {
            // overwrite is passed as createFolderV2's autorename flag.
            CreateFolderResult res = client.files().createFolderV2(rootRemotePath, overwrite);
            remoteId = res.getMetadata().getId();
        }
        catch (CreateFolderErrorException e)
        {
            // A path conflict means the folder already exists, so the path is returned without an
            // id; every other error propagates.
            if (e.errorValue != null && e.errorValue.isPath())
            {
                if (e.errorValue.getPathValue().isConflict())
                {
                    remoteId = null;
                }
                else
                {
                    throw e;
                }
            }
            else
            {
                throw e;
            }
        }
        RemotePath result = RemotePath.fromPath(rootRemotePath);
        if (remoteId != null)
        {
            result.id = remoteId;
        }
        return result;
    }

    @Override
    public String getDisplayName2() {
        return credential.toString();
    }

    @Override
    public int getTitleId() {
        return StringIds.dropbox;
    }

    /**
     * Lists the direct entries of parent, or of the root when parent is null, as RemotePaths whose
     * id is their own path.
     */
    @Override
    public List<RemotePath> listFolders(RemotePath parent, boolean foldersOnly) throws DbxException {
        List<RemotePath> result = new ArrayList<>();
        for (com.dropbox.core.v2.files.Metadata res : client.files().listFolder(parent == null ? "" : parent.toPath()).getEntries())
        {
            RemotePath p = new RemotePath();
            p.name = res.getName();
            p.parent = parent;
            // Folder status comes from the name alone: a name with no dot, such as "Backups",
            // counts as a folder, while "log.txt" counts as a file and is skipped when foldersOnly
            // is set.
            p.directory = !p.name.contains(".");
            p.id = p.toPath();
            if (!p.directory && foldersOnly)
            {
                continue;
            }
            result.add(p);
        }
        return result;
    }

    /**
     * onInitFinished runs after the account lookup, whether or not that lookup succeeded.
     */
    @Override
    public void authorize(String authData, final Runnable onInitFinished) throws JsonReadException {
        initClient(authData);
        loadAccountInfoAsync(onInitFinished);
    }

    /**
     * Remembers the activity as the context and marks authorization as pending for cancel().
     */
    @Override
    public void startAuthorization(AppCompatActivity activity) {
        pendingAuth = true;
        context = activity;
        ArrayList<Account> accounts = loadAccounts();
        // With saved accounts present, the picker is shown and its callbacks continue the flow;
        // otherwise OAuth starts at once.
        if (accounts.size() > 0)
        {
            AccountPickerDialog.show(activity.getSupportFragmentManager(), accounts, this);
        }
        else
        {
            // Start Dropbox API bridge activity to start authorization flow.
            Auth.startOAuth2PKCE(activity, appKey, DbxRequestConfig.newBuilder(activity.getPackageName()).build());
        }
    }

    /**
     * Collects the result of a pending OAuth flow: Auth.getDbxCredential returns the credential
     * the Dropbox auth activity produced, or null when there is none.
     */
    @Override
    public void cancel() {
        if (pendingAuth)
        {
            if (listener != null)
            {
                listener.onAuthorizing(this);
            }
            credential = Auth.getDbxCredential();
            if (credential != null)
            {
                client = new DbxClientV2(CloudServers.dropboxConfig(context.getPackageName()), credential);
                loadAccountInfoAsync(new Runnable() {
                    @Override
                    public void run() {
                        // accountId is filled only by a successful lookup, so null means the new
                        // credential could not be used.
                        if (accountId != null)
                        {
                            if (listener != null)
                            {
                                listener.onAccountReady(DropboxProvider.this);
                            }
                        }
                        else
                        {
                            if (listener != null)
                            {
                                listener.onAuthError(DropboxProvider.this, null);
                            }
                        }
                    }
                });
            }
            else
            {
                if (listener != null)
                {
                    listener.onAuthorized(this);
                }
            }
        }
    }

    /**
     * Sizes the whole local tree first so progress is reported against its total, then uploads it
     * under remotePath and returns the first id created.
     */
    @Override
    public String uploadFile(RemotePath remotePath, File localFile, ProgressCallback onProgress) throws Exception {
        long totalSize = FileUtils2.getSize(localFile);
        return uploadFolder(remotePath.toPath(), localFile, totalSize, 0, onProgress).remoteId;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
