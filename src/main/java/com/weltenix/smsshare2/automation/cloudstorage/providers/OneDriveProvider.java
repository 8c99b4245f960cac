/*
 * Implements a cloud provider over the Microsoft Graph drive API, with MSAL handling sign-in.
 * Interactive sign-in runs through startAuthorization, AccountCreatedListener, the account picker
 * and authCallback; silent sign-in for a known account runs through authorize and
 * SilentLoginListener. Both end in applyAuthResult, which sets accountId, accessToken and
 * userName, and then in ensureUserInfo. Each Graph call carries the bearer token, and most run
 * through executeCall, so an active session can cancel them, and then through checkResponse.
 * Folders are resolved one segment at a time by creating each folder or looking it up, and files
 * are uploaded through upload sessions in fixed-size chunks.
 */
package com.weltenix.smsshare2.automation.cloudstorage.providers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.CancelSignal;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.ProgressCallback;
import com.weltenix.smsshare2.util.ProgressRequestBody;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import app.accounts.picker.AccountPickerDialog;
import app.cloudsync.CloudProvider;
import app.cloudsync.CloudServers;
import app.cloudsync.RemotePath;
import res.ConfigRes;
import app.ids.DrawableRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveProvider extends CloudProvider implements AccountPickerDialog.AccountSelectionListener{
	
	/**
	 * This starts as the MSAL username in applyAuthResult, and ensureUserInfo then replaces it
	 * with a stored or fetched display name.
	 */
	String userName;
	
	/**
	 * startAuthorization replaces this with the activity, and the interactive acquireToken calls
	 * cast it to Activity.
	 */
	Context context;
	/**
	 * This is the bearer token for Graph requests. applyAuthResult sets it, and
	 * SilentLoginCallback clears it when silent login fails.
	 */
	String accessToken;
	/**
	 * This is the MSAL account id. It also serves as the root path and as the preference key for
	 * the display name and the photo.
	 */
	String accountId;
	
	/**
	 * AccountCreatedListener sets this, so the picker callbacks that use it depend on
	 * startAuthorization having run.
	 */
	IMultipleAccountPublicClientApplication msalApp;
	
	public OneDriveProvider(Context context) {
		this.context = context;
	}


	/**
	 * All interactive acquireToken calls share this callback. On success it applies the token and
	 * waits for the user info before reporting the account ready; on cancel it reports
	 * onAuthorized rather than an error.
	 */
	AuthenticationCallback authCallback =new AuthenticationCallback() {
		@Override
		public void onSuccess(final IAuthenticationResult authenticationResult) {
			applyAuthResult(authenticationResult);
			ensureUserInfo(new Runnable() {
				@Override
				public void run() {
					if (listener!=null)
						listener.onAccountReady(OneDriveProvider.this);
				}
			});


		}
		@Override
		public void onError(MsalException exception) {
			if (listener!=null)
				listener.onAuthError(OneDriveProvider.this,exception);
		}
		@Override
		public void onCancel() {
			if (listener!=null)
				listener.onAuthorized(OneDriveProvider.this);
		}
	};

	/**
	 * These scopes are passed to every silent and interactive token request.
	 */
	final String[] getScopes(){
		return new String[]{"files.readwrite.all","user.read"};
	}

	/**
	 * Resolves a slash-separated path one segment at a time, creating or looking up each folder
	 * under the previous id and returning the last id. For example, base B with path "a/b" calls
	 * createFolder(B, "a"), which gives id A, then recurses with "b" under A. A blank path returns
	 * baseFolder unchanged.
	 */
	public String resolvePath(String baseFolder, String path, boolean createIfNotExists) {
		if(TextUtils.isEmpty(path.trim()))
			return baseFolder;

		String folderName=path.split("/")[0];
		String currentPath=createFolder(baseFolder,folderName,createIfNotExists);
		// It recurses only when text follows the first slash, so "a/" stops after resolving "a".
		if(path.contains("/")&&path.indexOf("/")+1<path.length())
			return resolvePath(currentPath,path.substring(path.indexOf("/")+1),createIfNotExists);

		return currentPath;
	}

	/**
	 * This variant always creates missing folders, so a name such as "x/y" yields nested folders.
	 */
	@Override
	public String createFolder(String parentPath, String name) {
		return resolvePath(parentPath,name,true);
	}

	@Override
	public String getRootPath() {
		return accountId;
	}

	@Override
	public String getAccountName() {
		return userName;
	}

	/**
	 * Builds a directory RemotePath whose id comes from resolving relativePath. With an empty
	 * parent it resolves against basePath; with a parent starting with "/" it resolves from the
	 * drive root, prefixing the rest of parent. The name keeps the text after the first slash, so
	 * "a/b/c" gives "b/c", and a path with no slash is kept whole. Any other parent leaves id
	 * null.
	 */
	@Override
	public RemotePath createRemoteFile(String basePath, String parent, String relativePath, boolean createIfNotExists) {
		RemotePath remoteFile = new RemotePath();
		remoteFile.name = relativePath.substring(relativePath.indexOf("/") + 1);

		if (TextUtils.isEmpty(parent)) {
			remoteFile.id = resolvePath(basePath, relativePath, createIfNotExists);
		} else if (parent.startsWith("/")) {
			// A parent of "/" means the root itself; "/x/y" becomes "x/y/" followed by
			// relativePath.
			if (parent.length() == 1)
				remoteFile.id = resolvePath(null, relativePath, createIfNotExists);
			else
				remoteFile.id = resolvePath(null, parent.substring(1) + "/" + relativePath, createIfNotExists);
		}

		remoteFile.directory = true;
		return remoteFile;
	}

	@Override
	public String getDisplayName2() {
		return accountId;
	}

	@Override
	public int getTitleId() {
		return DrawableRes.cloudIcon;
	}

	/**
	 * Lists the children of parent, or of the drive root when parent is null, reading only the
	 * response's "value" array. An entry without a "file" object counts as a directory, and
	 * foldersOnly drops the others. Any failure is printed and returns an empty list, while a
	 * cancelled session returns null.
	 */
	@Override
	public List<RemotePath> listFolders(RemotePath parent, boolean foldersOnly) {

		Request.Builder b = new Request.Builder();
		b.url(parent == null ?
				CloudServers.graphUrl() + "/me/drive/root/children" :
				CloudServers.graphUrl() + "/me/drive/items/" + parent.id + "/children");
		b.header("Authorization", "Bearer " + accessToken);
		Request request = b.build();

		try {
			OkHttpClient client = new OkHttpClient();
			Response response = executeCall(client.newCall(request));
			// This is checked before checkResponse so that a call cut off by cancellation returns
			// quietly instead of throwing.
			if(isSessionCancelled())return null;
			checkResponse(response);
			JSONObject object = new JSONObject(response.body().string());

			JSONArray folders = object.getJSONArray("value");

			List<RemotePath> result = new ArrayList<>();

			for (int i = 0; i < folders.length(); i++) {
				JSONObject jsonFolderObj = folders.getJSONObject(i);

				RemotePath folder = new RemotePath();
				folder.name = jsonFolderObj.getString("name");
				folder.id = jsonFolderObj.getString("id");
				folder.directory = !jsonFolderObj.has("file");
				if (parent != null)
					folder.parent = parent;
				if (!foldersOnly || folder.directory)
					result.add(folder);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	@Override
	public void authorize(String accountId, final Runnable onDone) {
		// Silent sign-in for a stored account id. Creating the MSAL application hands off to
		// SilentLoginListener, which runs onDone on both success and failure.
		PublicClientApplication.createMultipleAccountPublicClientApplication(context, getAccountMode(), new SilentLoginListener(this,accountId,onDone));
	}



	/**
	 * Returns the id of an existing item after a name conflict. A null basePath uses the root path
	 * form; otherwise basePath's id is first turned into a path by getItemPath and name is
	 * appended.
	 */
	private String getItemIdByPath(String basePath, String name) throws Exception {
		String url = basePath == null ?
				CloudServers.graphUrl() + "/me/drive/root:/" + name :
				CloudServers.graphUrl() + "/me/" + getItemPath(basePath) + "/" + name;
		Request request = new Request.Builder()
				.url(url)
				.header("Authorization", "Bearer " + accessToken)
				.get()
				.build();

		Response responseMeta = executeCall(App.getHttpClient(context).newCall(request));
		if(isSessionCancelled())return null;
		checkResponse(responseMeta);
		return new JSONObject(responseMeta.body().string()).getString("id");
	}

	/**
	 * This value is passed as the configuration argument when the MSAL application is created.
	 */
	private int getAccountMode() {
		return ConfigRes.msalConfig;
	}

	/**
	 * Fetches the item's metadata and joins its parentReference path with its own name, giving a
	 * path-style address. Returns null if the session was cancelled.
	 */
	private String getItemPath(String id) throws Exception {
		String url;
		url = CloudServers.graphUrl() + "/me/drive/items/" + id;
		Request request = new Request.Builder()
				.url(url)
				.header("Authorization", "Bearer " + accessToken)
				.get()
				.build();

		Response responseMeta = executeCall(App.getHttpClient(context).newCall(request));
		if(isSessionCancelled())return null;
		checkResponse(responseMeta);
		JSONObject metaObject = new JSONObject(responseMeta.body().string());
		return metaObject.getJSONObject("parentReference").getString("path") + "/" + metaObject.getString("name");

	}

	/**
	 * Uses the same class-name prefix as storeValue keys, but the " photo" suffix keeps it apart
	 * from the display-name entry for the same id.
	 */
	final String photoCacheKey(String key){
		return getClass().getName()+" " + key + " photo";

	}


	/**
	 * Makes sure userName holds a display name before onDone runs. A non-empty stored value is
	 * used at once. Otherwise /me is fetched in the background; a non-empty result replaces
	 * userName, and the resulting userName is stored under accountId. onDone runs on the stored,
	 * success and error paths alike, so callers always continue.
	 */
	final void ensureUserInfo(final Runnable onDone){
		userName = getStoredValue(accountId);
		if(!TextUtils.isEmpty(userName)){
			onDone.run();
			return;
		}

		AsyncTasks.execute(new AsyncTasks.TaskCallback() {
			@Override
			public Object doInBackground() {
				return fetchDisplayName();
			}

			@Override
			public void onError(Exception exception, AsyncTasks.TaskResult result) {
				super.onError(exception, result);
				onDone.run();
			}

			@Override
			public void onResult(Object o, AsyncTasks.TaskResult r) {
				String w=(String)o;
				if(!TextUtils.isEmpty(w))
					userName =w;
				storeValue(accountId, userName);
				onDone.run();

			}
		});
	}
	/**
	 * Reads a value saved by storeValue under the same prefixed key, and returns an empty string
	 * when there is none.
	 */
	final String getStoredValue(String key){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(getClass().getName()+
				" " + key,"");
	}

	/**
	 * Downloads the 48x48 photo in the background and caches it only on HTTP 200. Other statuses
	 * throw from checkResponse, and that exception is swallowed like any other failure, so the
	 * cache is left as it was.
	 */
	private void fetchProfilePhoto(){

		AsyncTasks.execute(new AsyncTasks.TaskCallback() {
			@Override
			public Object doInBackground() {
				Request.Builder b = new Request.Builder();
				b.url( CloudServers.graphUrl() + "/me/photos/48x48/$value");
				b.header("Authorization", "Bearer " + accessToken);
				b.header("Content-Type", "image/jpg");
				b.get();
				Request request = b.build();
				OkHttpClient client = null;
				try {
					client = new OkHttpClient();

					Response response = executeCall(client.newCall(request));
					if(isSessionCancelled())return null;
					if(response.code()==200){
						saveProfilePhoto(response.body().bytes());
					}else{
						checkResponse(response);
					}
				} catch (Exception e) {
					//ignore
				}
				return null;
			}
		});
	}


	/**
	 * Returns the displayName from /me, or null on cancellation or any failure. It runs on
	 * ensureUserInfo's background task.
	 */
	private String fetchDisplayName() {
		Request.Builder b = new Request.Builder();
		b.url(CloudServers.graphUrl() + "/me");
		b.header("Authorization", "Bearer " + accessToken);
		b.get();
		Request request = b.build();
		OkHttpClient client = null;
		try {
			client = App.getHttpClient(context);

			Response response = executeCall(client.newCall(request));
			if(isSessionCancelled())return null;
			checkResponse(response);
			JSONObject object = new JSONObject(response.body().string());
			return object.getString("displayName");
		} catch (Exception e) {
			//ignore
		}
		return null;
	}


	/**
	 * Stores the current account id under a fixed key. commit writes synchronously, unlike the
	 * apply used in storeValue.
	 */
	private void saveLastAccountId(){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("last_one_drive_id", accountId);
		editor.commit();
	}

	private void storeValue(String key,String value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		key=getClass().getName()+" " + key;
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * The photo is stored as Base64 because preferences hold strings. It is keyed by the current
	 * accountId, which applyAuthResult sets before it starts the download.
	 */
	private void saveProfilePhoto(byte[] bytes){
		String encoded=Base64.encodeToString(bytes,Base64.DEFAULT);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String key = photoCacheKey(accountId);
		editor.putString(key, encoded);
		editor.apply();
	}

	/**
	 * Copies the id, token and username from a new authentication result, then starts the photo
	 * download and saves the id. accessToken and accountId are assigned first because the photo
	 * task and saveLastAccountId read them.
	 */
	final void applyAuthResult(final IAuthenticationResult result){
		IAccount account = result.getAccount();
		accountId = account.getId();
		accessToken = result.getAccessToken();
		userName = result.getAccount().getUsername();
		fetchProfilePhoto();
		saveLastAccountId();
	}

	@Override
	public void startAuthorization(AppCompatActivity activity) {
		context = activity;
		PublicClientApplication.createMultipleAccountPublicClientApplication(activity, getAccountMode(), new AccountCreatedListener(this,activity));
	}

	@Override
	public void cancel() {

	}


	@Override
	public String uploadFile(RemotePath basePath, File file, ProgressCallback callback) throws Exception {
		long totalBytes = FileUtils2.getSize(file);
		long[] processedBytes=new long[]{0};
		UploadResult result=uploadFolder(basePath, file,totalBytes,processedBytes, callback);
		return result.firstItemId;
	}

	/**
	 * Uploads one file through a Graph upload session. The whole file is read into memory and then
	 * sent to the session URL in successive byte ranges. itemId keeps the last non-null id that a
	 * chunk returns.
	 */
	public String uploadFile(String path, String name, File file, ProgressCallback callback) throws Exception{

		String uploadUrl = createUploadSession(path, file);
		if(isSessionCancelled())return null;

		long total = file.length();

		byte[] data = FileUtils.readFileToByteArray(file);

		MediaType fileType= MediaType.get(FileUtils2.getFileMimeType(context,file));
		// bytes sent per upload session request
		long size=58982400L;

		long[] sent=new long[]{0};

		long start = 0;
		String itemId = null;
		// For a 100,000,000-byte file the loop sends bytes 0 to 58,982,399, then 58,982,400 to
		// 99,999,999 (target is clamped to total), and stops when start reaches 117,964,800. A
		// cancelled session ends the loop early.
		while (start < total && !isSessionCancelled()) {
			long end = start + size;
			long target = Math.min(end, total);
			// Chunk progress is offset by the bytes already sent, so the outer callback sees
			// progress across the whole file.
			String result = uploadChunk(uploadUrl, data, start, target, fileType, new ProgressCallback() {
				@Override
				public void onProgress(long current, long totalBytes) {
					if (callback != null)
						callback.onProgress( sent[0]+ current, total);
				}
			});
			if (result != null)
				itemId = result;
			// sent only advances after a chunk completes, so the next chunk's progress builds on
			// confirmed bytes.
			sent[0] = target;
			start = end;
		}
		return itemId;
	}

	@Override
	public int getType() {
		return 3;
	}

	/**
	 * Returns for any 2xx status or when the session was cancelled. Otherwise it logs the body and
	 * throws with the Graph error code and message joined together. A nameAlreadyExists code,
	 * matched ignoring case, throws NameAlreadyExistsException instead, which createFolder turns
	 * into an id lookup. A body that is not JSON leaves the message empty.
	 */
	final private void checkResponse(Response response) throws Exception{
		if(isSessionCancelled())return;
		if(response.code()>=200&&response.code()<=299)
			return;
		String message="";
		boolean nameExists=false;
		ResponseBody body = response.body();
		if(body!=null){
			try {
				String bodyString=body.string();
				AppLog.logError(bodyString);
				JSONObject result=new JSONObject(bodyString);
				if(result.has("error")){
					JSONObject error=result.getJSONObject("error");
					if(error.has("code")){
						message+=error.getString("code");
						if(error.getString("code").equalsIgnoreCase("nameAlreadyExists"))
							nameExists=true;
					}
					if(error.has("message"))
						message+=error.getString("message");

				}
			} catch (JSONException e) {

			}
		}

		if(nameExists)
			throw new NameAlreadyExistsException(message);

		throw new Exception(message);
	}

	/**
	 * Without a session the call runs directly. With a session it runs through runCancellable,
	 * whose cancel hook aborts the HTTP call, which is why callers check isSessionCancelled after
	 * each call.
	 */
	final private Response executeCall(final Call call) throws Exception{
		if(session==null){
			return call.execute();
		}else{
			return session.runCancellable(new CancelSignal.CancellableTask<Response>() {
				@Override
				public Response compute() throws Exception {
					return call.execute();
				}

				@Override
				public void onCancel() {
					call.cancel();
				}
			});
		}

	}

	/**
	 * POSTs a new folder under parentPath, which is an item id or the root when null, and returns
	 * the new id. If checkResponse reports nameAlreadyExists, the existing item's id is looked up
	 * instead. Any throwable is rethrown unchecked through sneakyThrow because this method
	 * declares no checked exceptions.
	 */
	public String createFolder(String parentPath, String name, boolean createIfNotExists) {
		try {
			String url = parentPath == null ?
					CloudServers.graphUrl() + "/me/drive/root/children" :
					CloudServers.graphUrl() + "/me/drive/items/" + parentPath + "/children";

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", name);

			jsonObject.put("folder", new JSONObject());
			if(createIfNotExists)
				jsonObject.put("@microsoft.graph.conflictBehavior", "rename");

			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
			Request request = new Request.Builder()
					.url(url)
					.header("Authorization", "Bearer " + accessToken)
					.post(body)
					.build();


			Response response = executeCall(App.getHttpClient(context).newCall(request));
			if(isSessionCancelled())return null;
			try{
				checkResponse(response);
				JSONObject responseObject = new JSONObject(response.body().string());
				return responseObject.getString("id");
			}catch (Exception ex){
				if(ex instanceof NameAlreadyExistsException){
					String itemId = getItemIdByPath(parentPath, name);
					return itemId;
				}
				throw ex;
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public void setShared(String id, boolean shared) throws Exception {
		String url = CloudServers.graphUrl() + "/me/drive/items/" + id;
		Request request = new Request.Builder()
				.url(url)
				.header("Authorization", "Bearer " + accessToken)
				.delete()
				.build();

		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		if(response.code()!=204){
			checkResponse(response);
		}
	}

	/**
	 * Creates an upload session for the file's name under baseDir (an item id) or the root, asking
	 * Graph to rename on conflict. Returns the uploadUrl that uploadChunk sends its PUT ranges to.
	 */
	private String createUploadSession(String baseDir, File file) throws Exception {

		String url;
		if (baseDir == null)
			url = CloudServers.graphUrl() + "/me/drive/root:/" + file.getName() + ":/createUploadSession";
		else
			url = CloudServers.graphUrl() + "/me/drive/items/" + baseDir + ":/" + file.getName() + ":/createUploadSession";
		OkHttpClient client = new OkHttpClient();
		JSONObject jsonObject = new JSONObject();
		JSONObject fileObject = new JSONObject();
		fileObject.put("@microsoft.graph.conflictBehavior", "rename");
		fileObject.put("name", file.getName());
		jsonObject.put("item", fileObject);

		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, jsonObject.toString());

		Request request = new Request.Builder()
				.header("Authorization", "Bearer " + accessToken)
				.url(url)
				.post(body)
				.build();
		Response response = executeCall(client.newCall(request));
		if(isSessionCancelled())return null;
		checkResponse(response);
		JSONObject object = new JSONObject(response.body().string());
		return object.getString("uploadUrl");
	}

	/**
	 * firstItemId is the first id created by one uploadFolder call; totalBytes is the shared
	 * counter's value when that call finishes.
	 */
	private class UploadResult{
		String firstItemId;
		long totalBytes;
	}

	/**
	 * Creates subfolders under basePath and recurses into them, and uploads files through the
	 * session API. uploadedBytes is a one-element array shared by every level. Each file adds its
	 * length after it is uploaded, and the progress wrapper reads the array at callback time, so a
	 * file's partial progress is offset by all the work done before it. A cancelled session stops
	 * the loop at the next child.
	 */
	private UploadResult uploadFolder(RemotePath basePath, File file, long totalBytes, long[] uploadedBytes, final ProgressCallback callback) throws Exception{
		UploadResult result=new UploadResult();
		File[] files = file.listFiles();
		for(File f:files){
			if(isSessionCancelled())break;
			if(f.isDirectory()){
				RemotePath newPath=createRemoteFile(basePath.id,null,f.getName(),true);
				if(TextUtils.isEmpty(result.firstItemId))
					result.firstItemId=newPath.id;
				// The nested call has already advanced the shared counter, and its returned total
				// is that same value.
				uploadedBytes[0]=uploadFolder(newPath,f,totalBytes,uploadedBytes,callback).totalBytes;
			}else{
				// copyBytes refers to the same array rather than a copy, so later additions show
				// up in the callback.
				final long[] copyBytes=uploadedBytes;
				String fileId=uploadFile(basePath.id,f.getName(),f, new ProgressCallback() {
					@Override
					public void onProgress(long current, long total) {
						callback.onProgress(copyBytes[0]+current,totalBytes);
					}
				});
				if(TextUtils.isEmpty(result.firstItemId)&&fileId!=null)
					result.firstItemId=fileId;
				uploadedBytes[0]+= f.length();
			}
		}
		result.totalBytes=uploadedBytes[0];
		return result;
	}

	/**
	 * Sends data from start up to (not including) end in one PUT. Content-Range uses an inclusive
	 * end, so start 0 and end 58,982,400 gives "bytes 0-58982399/" followed by the file length. A
	 * response without an id returns null through the caught exception; a response with one
	 * returns it.
	 */
	private String uploadChunk(String url, byte[] data, long start, long end, MediaType fileType, final ProgressCallback callback) throws Exception{
		byte[] chunk = Arrays.copyOfRange(data,(int)start, (int) end);

		ProgressRequestBody body=new ProgressRequestBody(fileType, chunk, new ProgressRequestBody.UploadProgressListener() {
			@Override
			public void onProgress(long l, long l2) {
				if (callback != null)
					callback.onProgress(l, l2);
			}
		});
		long end2=end-1;
		Request request = new Request.Builder()
				.url(url)
				.header("Content-Length", "" + chunk.length)
				.header("Content-Range", "bytes " + start + "-" + end2 + "/" + data.length)
				.put(body)
				.build();

		Response response = executeCall(App.getHttpClient(context).newCall(request));
		if(isSessionCancelled())return null;
		checkResponse(response);
		String bodyString = response.body().string();
		try {
			JSONObject responseObject = new JSONObject(bodyString);
			String id = responseObject.getString("id");
			return id;
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	public void onAccountSelected(AccountPickerDialog dialog, final AccountPickerDialog.Account account) {
		// Tries a silent token for the chosen account in the background. Any failure is logged and
		// falls back to interactive acquisition with authCallback, so success on either path ends
		// in onAccountReady.
		AsyncTasks.execute(new AsyncTasks.TaskCallback() {
			@Override
			public Object doInBackground() throws Exception {
				IAccount iaccount = msalApp.getAccount(account.key);
				return msalApp.acquireTokenSilent(getScopes(), iaccount, iaccount.getAuthority());

			}

			@Override
			public void onError(Exception exception, AsyncTasks.TaskResult result) {
				AppLog.logException(exception);
				msalApp.acquireToken((Activity) context,
						getScopes(),
						authCallback);
			}

			@Override
			public void onResult(Object o, AsyncTasks.TaskResult taskResult) {
				IAuthenticationResult authResult=(IAuthenticationResult)o;
				applyAuthResult(authResult);
				ensureUserInfo(new Runnable() {
					@Override
					public void run() {
						if (listener!=null)
							listener.onAccountReady(OneDriveProvider.this);
					}
				});

				super.onResult(o, taskResult);
			}
		});
	}

	@Override
	public void onDialogCancelled(AccountPickerDialog dialog) {
		// Closing the picker reports onAuthorized, the same result as authCallback's cancel path.
		if(listener!=null)
			listener.onAuthorized(this);

	}

	@Override
	public void onDialogOk(AccountPickerDialog dialog) {
		// Pressing OK starts interactive sign-in through authCallback, using the context cast to
		// Activity.
		msalApp.acquireToken((Activity)context,
				getScopes(),
				authCallback);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast to T is unchecked and erased, so the throwable passes through unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) throwable;
	}

	/**
	 * Marks the nameAlreadyExists Graph error so that createFolder can tell it apart from other
	 * failures.
	 */
	private class NameAlreadyExistsException extends Exception{

		public NameAlreadyExistsException(String message) {
			super(message);
		}
	}

}
