/*
 * Wraps the platform calls for taking and handing back the default SMS role, and stores restore
 * flags in the default shared preferences. requestDefaultSmsApp and handleActivityResult work as a
 * pair: the first keeps the listener in this instance and starts the system request, and the
 * activity must pass its activity result to the second on the same AppSettings object, which calls
 * the listener only if the role is now held. The static methods need no instance; they only read
 * or change the role, the receiver's enabled state and preferences.
 */
package settings;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;

import com.weltenix.smsshare2.defaultsmsapp.recive.SmsReceiver;

/**
 * The app's own settings around a restore: becoming the default SMS app (the system only lets the
 * default write messages) and handing the default back, the running flag, and the done action of
 * the result dialog. The previous default is kept under "LastDefaultSMSApp", as RestoreHelper keeps
 * it.
 */
public class AppSettings {
    /**
     * Request code that tags the system request, so handleActivityResult can tell its result from
     * the other results the activity receives.
     */
    private static final int REQUEST_DEFAULT_SMS = 4325;
    /**
     * Set by requestDefaultSmsApp and kept afterwards; it is null until then, so a result that
     * arrives first calls nothing.
     */
    private DefaultSmsListener listener;

    public interface DefaultSmsListener {
        void onBecameDefault();
    }

    /**
     * On Android 10 and later the role manager answers when the SMS role is available; otherwise,
     * and on older versions, the app's package is compared with the system's default SMS package.
     */
    public static boolean isDefaultSmsApp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
            }
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * Asks the system to make this app the default SMS app; the listener hears when it is. When
     * the app already is, it hears at once.
     */
    public void requestDefaultSmsApp(Activity activity, DefaultSmsListener listener) {
        this.listener = listener;
        if (isDefaultSmsApp(activity)) {
            listener.onBecameDefault();
            return;
        }
        // The current default is saved before asking, so revertDefaultSmsApp can offer it again on
        // versions before Android 10.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("LastDefaultSMSApp", Telephony.Sms.getDefaultSmsPackage(activity)).apply();
        // The receiver is switched on before the request; revertDefaultSmsApp with resetReceiver
        // true returns it to its manifest state.
        setReceiverState(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = activity.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        }
        // The answer arrives through the activity's onActivityResult, which must forward it to
        // handleActivityResult.
        activity.startActivityForResult(intent, REQUEST_DEFAULT_SMS);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The role is checked again instead of trusting resultCode, so a refused or cancelled
        // request leaves the listener silent.
        if (requestCode == REQUEST_DEFAULT_SMS && listener != null && isDefaultSmsApp(activity)) {
            listener.onBecameDefault();
        }
    }

    /**
     * Opens the system's choice of default SMS app so the user can give the default back to the
     * app that had it before the restore (on Android 10 and later only the settings screen can).
     * With resetReceiver the SMS receiver goes back to its manifest state, so RestoreHelper no
     * longer counts this app as the default.
     */
    public static void revertDefaultSmsApp(Activity activity, boolean resetReceiver) {
        if (resetReceiver) {
            setReceiverState(activity, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    PreferenceManager.getDefaultSharedPreferences(activity).getString("LastDefaultSMSApp", null));
        }
        activity.startActivity(intent);
    }

    private static void setReceiverState(Context context, int state) {
        // DONT_KILL_APP keeps the running process alive while the receiver's enabled state
        // changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, SmsReceiver.class),
                state, PackageManager.DONT_KILL_APP);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk later.
     */
    public static void setRestoreRunning(Context context, boolean running) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("restore_running", running).apply();
    }

    /**
     * The result dialog's Done is an action of its own while this app still holds the default SMS
     * role, which the user should give back.
     */
    public static boolean isDoneActionEnabled(Context context) {
        return isDefaultSmsApp(context);
    }

    public static void setDoneActionTaken(Context context, boolean taken) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("restore_done_action_taken", taken).apply();
    }
}
