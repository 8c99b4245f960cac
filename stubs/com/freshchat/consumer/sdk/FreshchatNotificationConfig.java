/*
 * Stand-in for the Freshchat Android SDK (FreshchatNotificationConfig), which no registry serves. Support chat is a
 * server that can't be had here: see Freshchat for what this stand-in keeps on the device.
 */
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {
    boolean notificationSoundEnabled;
    int smallIcon;
    int largeIcon;
    int priority;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        notificationSoundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int drawableId) {
        smallIcon = drawableId;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int drawableId) {
        largeIcon = drawableId;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
