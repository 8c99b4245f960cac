/*
 * Stand-in for the Freshchat Android SDK (Freshchat), which no registry serves. Support chat is a
 * server that can't be had here: this client keeps one conversation in memory (the user's messages
 * and the replies that arrive as Freshchat pushes), the user and the user properties, and sends
 * each message to the support-chat replacement (com.weltenix.supportstub). showConversations opens LocalConversationActivity on it. A push is
 * Freshchat's when its data has "source" = "freshchat"; its text is the data's "body" (else the
 * notification's body) and its tag the data's "tag".
 */
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {
    private static final String CHANNEL_ID = "freshchat_messages";
    private static final int NOTIFICATION_ID = 0x46524348;

    /** One message of the conversation. */
    static final class Entry {
        final boolean fromUser;
        final String tag;
        final String text;
        final long time;

        Entry(boolean fromUser, String tag, String text) {
            this.fromUser = fromUser;
            this.tag = tag;
            this.text = text;
            this.time = System.currentTimeMillis();
        }
    }

    private static Freshchat instance;
    private static FreshchatImageLoader imageLoader;
    private static final List<Entry> conversation = new ArrayList<>();

    private final Context context;
    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig();
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String pushToken;

    private Freshchat(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat(context);
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        // The config is only stored here, while the SDK's init uses the config's app ID, key and
        // domain to reach the account.
        this.config = config;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public synchronized void setUserProperty(String key, String value) {
        // Properties are kept on the device and only copied into each sent message, while the SDK
        // uploads them to the user's profile.
        userProperties.put(key, value);
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    public synchronized void setPushRegistrationToken(String token) {
        // The token is only stored and nothing registers it, while the SDK sends it to its servers
        // so they can push replies.
        pushToken = token;
    }

    public static void setImageLoader(FreshchatImageLoader loader) {
        // The loader is kept but never used here, unlike the SDK, whose chat screens load their
        // images through it.
        imageLoader = loader;
    }

    public static void showConversations(Context context, ConversationOptions options) {
        Intent intent = new Intent(context, LocalConversationActivity.class)
                .putStringArrayListExtra(LocalConversationActivity.EXTRA_TAGS, new ArrayList<>(options.tags));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Keeps the message in the conversation and hands it on to the support-chat replacement. */
    public static void sendMessage(Context context, FreshchatMessage message) {
        synchronized (conversation) {
            conversation.add(new Entry(true, message.tag, message.message));
        }
        Freshchat chat = getInstance(context);
        FreshchatUser user = chat.getUser();
        Map<String, String> properties = new HashMap<>(chat.userProperties);
        new Thread(() -> {
            try {
                com.weltenix.supportstub.SupportChatClient.send(com.weltenix.supportstub.SupportChatClient.baseUrl(),
                        message.tag, message.message, user.getFirstName(), user.getEmail(), properties);
            } catch (java.io.IOException e) {
                android.util.Log.w("Freshchat", "support chat unreachable: " + e.getMessage());
            }
        }).start();
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    /** Adds the pushed reply to the conversation and notifies the user of it. */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        String text = message.getData().get("body");
        if (text == null && message.getNotification() != null) text = message.getNotification().getBody();
        if (text == null) return;
        synchronized (conversation) {
            conversation.add(new Entry(false, message.getData().get("tag"), text));
        }
        getInstance(context).notifyReply(text);
    }

    static List<Entry> entries(List<String> tags) {
        List<Entry> shown = new ArrayList<>();
        synchronized (conversation) {
            for (Entry entry : conversation) {
                if (tags == null || tags.isEmpty() || entry.tag == null || tags.contains(entry.tag)) shown.add(entry);
            }
        }
        return shown;
    }

    private void notifyReply(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Support chat",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(context, LocalConversationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(notificationConfig.smallIcon != 0 ? notificationConfig.smallIcon : android.R.drawable.stat_notify_chat)
                .setContentTitle("Support")
                .setContentText(text)
                .setPriority(notificationConfig.priority)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        if (notificationConfig.notificationSoundEnabled) builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
