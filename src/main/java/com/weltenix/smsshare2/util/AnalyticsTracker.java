/*
 * Sends the app's usage events to Firebase Analytics and records crashes with Crashlytics. One
 * static FirebaseAnalytics instance, set by init, is shared by every event method. Each public
 * method names a fixed event and at most a few parameters, then hands them to one of the two
 * private log overloads, which hold the only null check. Crash reporting gets its own Crashlytics
 * instance and works whether or not init has run.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weltenix.smsshare2.sharer.ShareTypeName;

/**
 * Usage events for Firebase Analytics and crash reports for Crashlytics. Events logged before
 * init are dropped.
 */
public class AnalyticsTracker {

    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        // The application context is taken so that the shared static instance does not hold on to
        // the Activity or Service that was passed in.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    private static void log(String event, Bundle params) {
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }

    /**
     * Wraps one string parameter in a fresh Bundle; a null value is put into the Bundle as it is,
     * and the event is still sent.
     */
    private static void log(String event, String param, String value) {
        Bundle params = new Bundle();
        params.putString(param, value);
        log(event, params);
    }

    /**
     * Records an uncaught crash before the default handler ends the process. A crash while
     * reporting must not hide the original one, so reporting errors are ignored.
     */
    public static void logCrash(Throwable e) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("uncaught exception");
            crashlytics.recordException(e);
        } catch (Exception ignored) {
        }
    }

    public static void logShareStarted(boolean premium, ShareTypeName type, int source) {
        Bundle params = new Bundle();
        // The flag goes out as the string "true" or "false", format is null when no type is given,
        // and source is stored as a long.
        params.putString("premium", String.valueOf(premium));
        params.putString("format", type == null ? null : type.name());
        params.putLong("source", source);
        log("share_started", params);
    }

    public static void logExportOom() {
        log("export_out_of_memory", null);
    }

    public static void trackContentType(String mimeType) {
        log("attachment_type", "content_type", mimeType);
    }

    public static void logThemeApplied(String themeName) {
        log("theme_applied", "theme_name", themeName);
    }

    /**
     * The three theme events share the theme_name key and differ only in the event name.
     */
    public static void trackThemeLoaded(String themeName) {
        log("theme_loaded", "theme_name", themeName);
    }

    public static void trackTheme(String themeName) {
        log("theme_imported", "theme_name", themeName);
    }

    public static void logStorageType(String storageType) {
        log("automation_storage", "storage_type", storageType);
    }

    public static void logAutomationCreated() {
        log("automation_created", null);
    }

    public static void logPurchaseOpened() {
        log("purchase_opened", null);
    }

    public static void logPremiumOwned() {
        log("premium_owned", null);
    }

    public static void onRatingShown() {
        log("rating_shown", null);
    }

    /**
     * Both purchase methods send the standard purchase event; only product_type tells them apart,
     * "inapp" here and "subs" in the next method.
     */
    public static void onFirstPurchase() {
        log(FirebaseAnalytics.Event.PURCHASE, "product_type", "inapp");
    }

    public static void onFirstSubscription() {
        log(FirebaseAnalytics.Event.PURCHASE, "product_type", "subs");
    }
}
