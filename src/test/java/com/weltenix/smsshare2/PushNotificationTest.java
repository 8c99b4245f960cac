package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push message delivered to the messaging service, or broadcast by the system, becomes a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    private static Intent deliver(String link) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "New version");
        data.putString("gcm.n.body", "Exports are faster now");
        if (link != null) data.putString("link", link);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(123);
        assertEquals("New version", notification.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensItsLinkOrElseTheApp() {
        Intent link = deliver("https://example.org/news");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());

        Intent app = deliver(null);
        assertEquals(SplashActivity.class.getName(), app.getComponent().getClassName());
    }

    @Test
    public void pushBroadcastFromTheSystemReachesTheServiceAndPostsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system binds the app's messaging service for the library's receiver
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MyFirebaseMessagingService.class),
                Robolectric.setupService(MyFirebaseMessagingService.class).onBind(bind));
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("google.message_id", "0:1").putExtra("from", "1234")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Backup done").putExtra("gcm.n.body", "All saved");
        app.sendOrderedBroadcast(push, "com.google.android.c2dm.permission.RECEIVE");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DeviceStore.waitFor(() -> shadowOf(manager).getNotification(123) != null);
        assertEquals("Backup done", shadowOf(manager).getNotification(123).extras.getString(Notification.EXTRA_TITLE));
    }
}
