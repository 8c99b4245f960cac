/*
 * Keeps a foreground notification up while this app is the default SMS app and stops itself once
 * it no longer is. A plain start checks the default status and, if the app is the default, starts
 * a timer that checks again every two seconds. Tapping the notification or its action sends an
 * intent with action "command_unset_default" back here, which opens the system dialog for choosing
 * another default app. The timer, not that request, stops the service after the user switches.
 * START_STICKY makes the system restart the service, and that restart goes through the status
 * check again.
 */
package com.weltenix.smsshare2.defaultsmsapp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.weltenix.smsshare2.R;

import java.util.Timer;
import java.util.TimerTask;

public class UnsetDefaultService extends Service {
    /**
     * At most one poll runs at a time, because each plain start cancels the previous timer before
     * creating a new one.
     */
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent != null && intent.getAction() != null && intent.getAction().equals("command_unset_default")) {
            // Leaves the timer and the notification running; if the user picks another app, the
            // next poll notices and stops the service.
            openDefaultSmsChooser();
        } else {
            if (isDefaultSmsApp()) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Runs at once (delay 0) and then every 2000 ms on the Timer's own thread.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isDefaultSmsApp()) {
                            timer.cancel();
                            // Removes the notification before stopping, so it does not stay up
                            // after the service ends.
                            UnsetDefaultService.this.stopForeground(true);
                            UnsetDefaultService.this.stopSelf();
                        }
                    }
                }, 0, 2000);
                // API 29 and up takes a foreground service type; both branches use the same
                // notification id, 1238.
                if (Build.VERSION.SDK_INT >= 29) {
                    startForeground(1238, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(1238, buildNotification());
                }
            } else {
                if (timer != null) {
                    timer.cancel();
                }
                // Reached when the app is not the default, for example on a sticky restart after
                // the user has already switched away; there is nothing to watch, so the service
                // ends.
                stopForeground(true);
                stopSelf();
            }
        }
        return START_STICKY;
    }

    private Notification buildNotification() {
        // Channels exist only on Android O and up. The id passed here must match the
        // "default_sms_app" id that the builder below uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("Default SMS App", "default_sms_app");
        }
        String ticker = getString(R.string.notifiction_default_ticker, getString(R.string.app_name));
        String content = getString(R.string.notification_default_content);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_sms_app")
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setLargeIcon(largeIcon)
                .setSound(null, 0);

        Intent unsetIntent = new Intent(this, UnsetDefaultService.class);
        unsetIntent.setAction("command_unset_default");
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for this intent,
        // and FLAG_IMMUTABLE keeps senders from changing it.
        PendingIntent piUnsetDefault = PendingIntent.getService(this, 100, unsetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_action_navigation_close, getString(R.string.unset_default_app), piUnsetDefault));
        // Ongoing keeps the user from swiping the notification away, and the content intent makes
        // a tap on its body do the same as the action button.
        builder.setOngoing(true);
        builder.setContentIntent(piUnsetDefault);
        builder.setPriority(Notification.PRIORITY_LOW);
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String name, String id) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance, with sound, lights and badge turned off, keeps the notification silent.
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setSound(null, null);
        mChannel.enableLights(false);
        mChannel.setShowBadge(false);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a NotificationManager the channel cannot be created, so the service stops.
            stopSelf();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isDefaultSmsApp() {
        // getDefaultSmsPackage can return null when no default is set; equals then gives false.
        return getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
    }

    private void openDefaultSmsChooser() {
        String defaultSmsApp = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("LastDefaultSMSApp", null);

        // Passes the package saved under "LastDefaultSMSApp" when one is stored. Otherwise no package
        // extra is sent.
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        if (!TextUtils.isEmpty(defaultSmsApp)) {
            intent.putExtra("package", defaultSmsApp);
        }
        // Needed because a Service is not an Activity context and cannot start an activity into an
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification when the service is destroyed.
        stopForeground(true);
        super.onDestroy();
    }
}
