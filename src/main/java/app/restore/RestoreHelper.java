/*
 * Drives the restore of SMS backups picked by the user. pickBackupFile opens a picker, and the
 * chosen entries go to RestoreTask on a worker thread, which flattens folders. RestoreDone then
 * dismisses the progress dialog, and verifyBackups runs PasswordCheckTask, which asks for zip
 * passwords and posts PasswordCheckDone back to beginRestore. If the app is the default SMS app,
 * the restore service starts at once; otherwise a dialog offers to make it default, and the result
 * comes back through onActivityResult with code 4324, which restores selectedFiles. Static helpers
 * also offer to revert the default SMS app and clear temporary cache folders.
 */
package app.restore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.defaultsmsapp.recive.SmsReceiver;
import com.weltenix.smsshare2.restore.dialogs.RestoreDialogActivity;
import com.weltenix.smsshare2.restore.service.RestoreService;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import backup.BackupFile;
import settings.AppSettings;
import app.document.DocumentFiles;
import app.sharing.Exporter;
import app.storage.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class RestoreHelper {
	private final Context context;
	private File backupFile;
	/**
	 * Files waiting for restore: stored by beginRestore, read by onActivityResult after the
	 * default-SMS request returns, and cleared when a request names another package.
	 */
	private ArrayList<BackupFile> selectedFiles;
	/**
	 * Default SMS package read just before this app asks to become the default.
	 */
	private String previousSmsPackage;
	/**
	 * Stops showMakeDefaultDialog from stacking dialogs; the dialog's dismiss listener resets it.
	 */
	private boolean restoreDefaultShown = false;

	public RestoreHelper(Context context) {
		this.context = context;
	}

	/**
	 * Flattens the list recursively. Entries that aren't directories are kept as given, and
	 * entries with no DocumentFile are dropped. A directory is replaced by its own files whose
	 * extension is in RestoreService.SUPPORTED_TYPES, plus whatever its subfolders expand to. For
	 * example, a folder holding a.zip, b.txt and sub/c.zip, with zip supported and txt not, yields
	 * a.zip and c.zip. Runs on RestoreTask's worker thread.
	 */
	final ArrayList<BackupFile> expandFolders(ArrayList<BackupFile> files) {
		ArrayList<BackupFile> folders = new ArrayList<BackupFile>();
		for (BackupFile backupFile : files) {
			DocumentFile df = backupFile.getDocumentFile(context);
			if (df != null) {

				if (!df.isDirectory()) {
					folders.add(backupFile);
				} else {
					ArrayList<BackupFile> toProcess = new ArrayList<>();
					for (DocumentFile fileInFolder : df.listFiles()) {
						String ext = FileUtils2.getExtension(fileInFolder);
						if (fileInFolder.isDirectory() || RestoreService.SUPPORTED_TYPES.contains(ext)) {
							BackupFile bf = new BackupFile();
							bf.uri = fileInFolder.getUri();
							toProcess.add(bf);
						}
					}
					// The collected children go back through expandFolders, so nested folders are
					// flattened and their plain files kept.
					folders.addAll(expandFolders(toProcess));
				}
			}
		}
		return folders;
	}

	/**
	 * Shows a password dialog on the handler's thread and blocks the calling thread until the
	 * dialog closes. Returns the typed text, or null when the negative button is pressed. The
	 * caller must be on a different thread from the handler, because the dialog only appears while
	 * this thread waits; PasswordCheckTask calls it from its executor. When firstAttempt is false,
	 * the title changes to the invalid-password message in red.
	 */
	static String askPassword(final AppCompatActivity activity, Handler mHandler, String fileName, boolean firstAttempt) {
		// Kept so the dismiss listener, which runs on the handler's thread, can interrupt this
		// waiting thread.
		final Thread t = Thread.currentThread();
		FrameLayout headerView = new FrameLayout(activity);
		ImageView imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource(R.drawable.key);
		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) SmsShareUtils.dpToPx(100, activity));
		imageLayout.gravity = Gravity.CENTER;
		int margin = (int) SmsShareUtils.dpToPx(10, activity);
		imageLayout.setMargins(0, margin, 0, margin);
		headerView.addView(imageView, imageLayout);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.dialog_password, null);
		final TextView fn = (TextView) contentView.findViewById(R.id.filename);

		if (!firstAttempt) {
			TextView titleTextView = (TextView) contentView.findViewById(R.id.title);
			titleTextView.setText(R.string.invalid_password);
			titleTextView.setTextColor(Color.RED);
		}

		fn.setText(fileName);
		fn.setVisibility(View.VISIBLE);

		// One-element array, so the click listeners can store the result that the waiting thread
		// returns.
		final String[] password = {null};
		mHandler.post(() -> {
			final CFAlertDialog dialog = new CFAlertDialog.Builder(activity)
					.setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
					.setHeaderView(headerView)
					.setCancelable(false)
					.setFooterView(contentView)
					.create();
			final EditText passwordView = (EditText) contentView.findViewById(R.id.password);
			contentView.findViewById(R.id.neg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					password[0] = null;
					dialog.dismiss();
				}
			});
			contentView.findViewById(R.id.pos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					password[0] = passwordView.getText().toString();
					dialog.dismiss();
				}
			});
			// Both buttons dismiss the dialog, so each way it closes ends in this interrupt and
			// wakes the caller.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					synchronized (t) {
						t.interrupt();
					}
				}
			});
			dialog.show();
		});
		// Block until the dialog's dismiss listener interrupts this thread
		while (true) {
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {

				// An interrupt is the only way out of the loop; the value returned is whatever a
				// button stored, or null if none did.
				return password[0];
			}
		}
	}

	/**
	 * Shows nothing while a restore runs or when the app isn't the default SMS app. Otherwise the
	 * user can cancel, or revert the default through AppSettings.revertDefaultSmsApp.
	 */
	public static void showDefaultSmsPrompt(Activity activity) {
		if (RestoreService.running)
			return;

		final boolean isDefaultSmsApp = isDefaultSmsApp(activity);
		if (isDefaultSmsApp) {
			CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity).setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
					.setTitle(R.string.attention)
					.setMessage(activity.getString(R.string.default_sms_app_alert, activity.getString(R.string.app_name))).setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
					.onDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

			builder.addButton(activity.getString(R.string.cancel), -1, -1, CFAlertDialog.CFAlertActionStyle.DEFAULT,
					CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> cancelPrompt(dialog, which))
					.addButton(activity.getString(R.string.revert), -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE,
							CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> revertDefaultSms(activity, dialog, which)).show();
		}
	}

	/**
	 * Starts password checks on a new single-thread executor, with a main-looper handler for
	 * dialogs and the final post. The task edits the files list in place: it sets passwords and
	 * removes cancelled entries.
	 */
	final void verifyBackups(final AppCompatActivity activity, final ArrayList<BackupFile> files) {
		final Handler mHandler = new Handler(Looper.getMainLooper());
		Executors.newSingleThreadExecutor().execute(new PasswordCheckTask(this, files, activity, mHandler));
	}

	/**
	 * Deletes directories directly under the cache dir whose names start with temp_, and leaves
	 * plain files alone. Each entry's failure is caught on its own, so one bad entry doesn't stop
	 * the rest, and a failure listing the dir ends the call quietly.
	 */
	public static void clearTempFiles(Context context) {
		try {
			File dir = context.getCacheDir();
			DocumentFile df = DocumentFile.fromFile(dir);
			DocumentFile[] files = df.listFiles();
			for (DocumentFile file : files) {
				try {
					if (file.isDirectory()) {
						if (file.getName().startsWith("temp_")) {
							file.delete();
						}
					}
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The app counts as default when its SmsReceiver component is explicitly enabled and it holds
	 * the SMS role (or, without roles, is the default SMS package). The SMS role
	 * (Q and later, when available) and then the default SMS package are checked only if that
	 * lookup throws.
	 */
	private static boolean isDefaultSmsApp(Activity activity) {
		boolean result = false;
		try {
			ComponentName compName = new ComponentName(activity.getApplicationContext(), SmsReceiver.class);
			// Both conditions must hold: a component in the disabled or default state gives false
			// without reaching the fallbacks below.
			result = activity.getPackageManager().getComponentEnabledSetting(compName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					&& AppSettings.isDefaultSmsApp(activity);
		} catch (Exception e) {
			AppLog.logException(e);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				RoleManager roleManager = activity.getSystemService(RoleManager.class);


				boolean available = roleManager.isRoleAvailable(RoleManager.ROLE_SMS);
				AppLog.logInfoForced("isRoleAvailable=" + available, false);
				if (available) {
					boolean isOurs = roleManager.isRoleHeld(RoleManager.ROLE_SMS);
					AppLog.logInfoForced("isRoleHeld=" + isOurs, false);
					// When the role exists, holding it decides the answer and the package check
					// below is skipped.
					return isOurs;
				}
			}
			String defaultSms = Telephony.Sms.getDefaultSmsPackage(activity);
			result = defaultSms != null && defaultSms.equals(activity.getPackageName());
		}
		return result;
	}

	private static void cancelPrompt(DialogInterface dialog, int buttonPosition) {
		dialog.cancel();
	}

	private static void revertDefaultSms(Activity activity, DialogInterface dialog, int buttonPosition) {
		AppSettings.revertDefaultSmsApp(activity, true);
		dialog.dismiss();
	}

	/**
	 * Button action of the make-default dialog: asks for the default role, then closes the dialog.
	 */
	private void makeDefault(Activity activity, DialogInterface dialogInterface, int buttonPosition) {
		setAsDefaultSms(activity);
		dialogInterface.dismiss();
	}

	/**
	 * SmsReceiver is enabled first because isDefaultSmsApp only counts the app as default when
	 * that component is enabled. The current default package is read before the request is
	 * launched, so it still names the previous holder. It is stored under LastDefaultSMSApp.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void setAsDefaultSms(Activity activity) {
		ComponentName smsComponentName = new ComponentName(activity, SmsReceiver.class);
		PackageManager pm = activity.getPackageManager();
		pm.setComponentEnabledSetting(smsComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		previousSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		sp.edit().putString("LastDefaultSMSApp", previousSmsPackage).apply();
		requestDefaultSms(activity, activity.getPackageName());
	}

	/**
	 * 4324 is the request code that onActivityResult matches to start the restore.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void requestDefaultSms(Activity activity, String packageName) {
		launchDefaultSmsRequest(activity, packageName, 4324);
	}

	/**
	 * On Q and later, the SMS role is requested through RoleManager, and only when the role is
	 * available and not already held. Earlier versions launch ACTION_CHANGE_DEFAULT naming
	 * packageName. The outcome arrives in the activity's onActivityResult with requestCode.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void launchDefaultSmsRequest(Activity activity, String packageName, int requestCode) {
		// Pending restore state is dropped when the request is for another package, so no file
		// list stays waiting behind it.
		if (!activity.getPackageName().equals(packageName)) {
			backupFile = null;
			selectedFiles = null;
		}
		AppLog.logInfoForced("setting default sms", false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			AppLog.logInfoForced("SDK_INT > Q", false);
			RoleManager roleManager = activity.getSystemService(RoleManager.class);
			boolean available = roleManager.isRoleAvailable(RoleManager.ROLE_SMS);
			AppLog.logInfoForced("isRoleAvailable=" + available, false);
			if (available) {
				boolean isOurs = roleManager.isRoleHeld(RoleManager.ROLE_SMS);
				AppLog.logInfoForced("isRoleHeld=" + isOurs, false);
				if (!isOurs) {
					Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
					activity.startActivityForResult(intent, requestCode);
				}
			}
		} else {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Shows at most one make-default dialog at a time, and none for a finishing activity; its
	 * single button leads to setAsDefaultSms.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void showMakeDefaultDialog(Activity activity) {
		if (restoreDefaultShown || activity.isFinishing())
			return;
		restoreDefaultShown = true;

		FrameLayout headerView = new FrameLayout(activity);
		ImageView imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource(R.drawable.like);
		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) SmsShareUtils.dpToPx(100, activity));
		imageLayout.gravity = Gravity.CENTER;
		int margin = (int) SmsShareUtils.dpToPx(10, activity);
		imageLayout.setMargins(0, margin, 0, margin);
		headerView.addView(imageView, imageLayout);

		CFAlertDialog.Builder builder = new CFAlertDialog.Builder(activity).setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
				.setTitle(R.string.restore_make_default_title)
				.setHeaderView(headerView)
				.setMessage(R.string.restore_make_default).setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.onDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restoreDefaultShown = false;
					}
				});
		builder.addButton(activity.getString(R.string.make_default), -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE,
				CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> makeDefault(activity, dialog, which));

		try {
			builder.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows a non-cancelable, indeterminate progress dialog with its number and percent labels
	 * cleared, then expands folders on a new single-thread executor. The dialog is handed to
	 * RestoreTask so RestoreDone can dismiss it on the main thread.
	 */
	private void startRestoreWithProgress(final ArrayList<BackupFile> files, final AppCompatActivity activity) {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setCancelable(false);
		progress.setTitle(R.string.restoring_progress);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(true);
		progress.setProgressNumberFormat(null);
		progress.setProgressPercentFormat(null);
		progress.show();

		final Handler mHandler = new Handler(Looper.getMainLooper());
		Executors.newSingleThreadExecutor().execute(new RestoreTask(this, files, mHandler, progress, activity));
	}

	/**
	 * Hands the files to RestoreService and opens RestoreDialogActivity. Reached only when the app
	 * is already the default SMS app, or when the role request returned RESULT_OK.
	 */
	private void startRestore(AppCompatActivity activity, ArrayList<BackupFile> files) {
		AppLog.logInfoForced("Restoring from RestoreFunctionality", false);
		RestoreService.start2(context, files);
		RestoreDialogActivity.start(activity);
	}

	/**
	 * The host activity must forward its results here. Returns true only for code 4324 with
	 * RESULT_OK, and then restores the files stored by beginRestore; a denied request returns
	 * false.
	 */
	public boolean onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
		if (requestCode == 4324 && resultCode == Activity.RESULT_OK) {
			startRestore((AppCompatActivity) a, selectedFiles);
			return true;
		}
		return false;
	}

	/**
	 * Called on the main thread by PasswordCheckDone. The files are stored first, so
	 * onActivityResult can still find them if the make-default dialog leads to a role request.
	 */
	public void beginRestore(AppCompatActivity activity, ArrayList<BackupFile> files) {
		selectedFiles = files;
		boolean isDefault = isDefaultSmsApp(activity);
		if (!isDefault) {
			showMakeDefaultDialog(activity);
		} else {
			startRestore(activity, files);
		}
	}

	/**
	 * Only AppCompatActivity hosts get a picker; other activities are ignored. The
	 * ResultReceiver's Handler binds to the calling thread's looper, so this must be called from a
	 * looper thread such as the main one.
	 */
	public void pickBackupFile(final Activity activity) {
		if (activity instanceof AppCompatActivity) {


			final AppCompatActivity ca = (AppCompatActivity) activity;
			DocumentFile saveDir = Exporter.resolveSaveDirectory(activity, PreferencesHelper.getInstance());

			DocumentFile defaultDirectory = Exporter.getDefaultDirectory(activity, PreferencesHelper.getInstance());
			ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// Result code 101 carries the chosen files under EXTRA_SELECTED_FILES; any
					// other code starts nothing.
					if (resultCode == 101) {
						ArrayList<BackupFile> choosenFiles = resultData.getParcelableArrayList("EXTRA_SELECTED_FILES");
						startRestoreWithProgress(choosenFiles, ca);
					}
					super.onReceiveResult(resultCode, resultData);
				}
			};
			FilePickerDialog.showFilePicker(ca.getSupportFragmentManager(), 234, DocumentFiles.getPathFromDocument(activity, defaultDirectory),
					DocumentFiles.getPathFromDocument(activity, saveDir), true, resultReceiver, "smsbackup", "zip");
		}

	}
}
