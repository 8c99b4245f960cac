/*
 * Receives push messages: those belonging to Freshchat are passed to its SDK, and any other
 * message with a notification part is shown as a high-importance system notification that opens a
 * link from the data payload or otherwise brings up SplashActivity. New push tokens are forwarded
 * to Freshchat so its messages can reach this device.
 */
package com.weltenix.smsshare2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ids.IdGroupOne;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @TargetApi(26)
    private void createNotificationChannel(String channelName, String channelId) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int desiredImportance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, desiredImportance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            // Without a notification manager no channel can be made, so the service stops itself.
            stopSelf();
        }
    }

    private void showNotification(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages carry no notification part and show nothing.
        if (notification == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("System Notifications", "System Notifications");
        }

        NotificationCompat.Builder sysBuilder = new NotificationCompat.Builder(this, "System Notifications")
                .setTicker(notification.getTitle())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setSmallIcon(IdGroupOne.notificationIcon);

        PendingIntent contentIntent;
        // A non-empty "link" entry opens that URI in whatever app handles it.
        if (message.getData() != null && !TextUtils.isEmpty(message.getData().get("link"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(message.getData().get("link")));
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity and closes activities
            // above it instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        sysBuilder.setContentIntent(contentIntent);

        NotificationManagerCompat from = NotificationManagerCompat.from(getApplicationContext());
        // The fixed id 123 makes each new notification replace the previous one.
        from.notify(123, sysBuilder.build());
    }

    @Override public void onMessageReceived(RemoteMessage message) {
        if (Freshchat.isFreshchatNotification(message)) {
            Freshchat.getInstance(this);
            Freshchat.handleFcmMessage(this, message);
        } else {
            showNotification(message);
            super.onMessageReceived(message);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Freshchat.getInstance(this).setPushRegistrationToken(token);
    }
}
