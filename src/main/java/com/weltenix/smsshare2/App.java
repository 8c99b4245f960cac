/*
 * Sets up the application process. On creation it first opens the ObjectBox store and loads
 * feature settings, preferences, billing and the Freshchat SDK on the main thread. It then hands
 * the rest of the setup to one background thread: the crash-reporting id, analytics, remote
 * config, Picasso, ads, Zendesk and cache cleanup. When that thread finishes, it sets the static
 * initialized flag and posts a sticky StickyEvent on the default EventBus. Process-wide objects
 * such as the BoxStore, the shared OkHttpClient and the Crashlytics id live in static fields, and
 * an activity lifecycle counter turns activity starts and stops into foreground and background
 * callbacks on the loaded AppFeatures.
 */
package com.weltenix.smsshare2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.multidex.MultiDexApplication;

import com.aditya.filebrowser.FileBrowser;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.getkeepsafe.relinker.ReLinker;
import com.weltenix.smsshare2.messagesweb.db.BoxStoreHolder;
import com.weltenix.smsshare2.util.AnalyticsTracker;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.CircleTransform;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.FileViewer;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import app.AppFeatures;
import app.FeaturesLoader;
import app.conversations.ConversationRepository;
import app.core.BaseActivity;
import app.core.EntityModel;
import app.dialogs.DialogHelper;
import app.fonts.FontRequestHandler;
import app.ids.DrawableRes;
import app.ids.XmlRes;
import app.settings.SettingsManager;
import storage.StoragePaths;

import io.objectbox.BoxStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {

    // Logs the crash, then hands it on to the previous default handler
    private static Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            AnalyticsTracker.logCrash(e);
            defaultExceptionHandler.uncaughtException(t, e);
        }
    };
    /**
     * Set at the start of onCreate and null before that runs.
     */
    private static Context appContext;
    private static FirebaseRemoteConfig remoteConfig;
    /**
     * Built on the first getHttpClient call and returned unchanged by later calls.
     */
    private static OkHttpClient httpClient;
    /**
     * Opened by initCore through createBoxStore, which also reassigns it when the store has been
     * closed; onTerminate closes it and sets it to null.
     */
    public static BoxStore boxStore;
    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public static ConversationActivity conversationActivity;
    public static FirebaseAnalytics analytics;
    /**
     * Filled by initCrashlyticsId on the background setup thread and stays null until then; it
     * then becomes the user id for both Crashlytics and Analytics.
     */
    public static String crashlyticsId;
    /**
     * Becomes true only at the very end of the background setup task, so it stays false if any
     * earlier step in that task throws.
     */
    public static boolean initialized;
    public static BaseActivity appConfig;
    public static FirebaseCrashlytics crashlytics;

    /**
     * Counts started activities so that the app as a whole is reported as entering or leaving the
     * foreground, not each single activity.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            private int startedCount = 0;
            // Remembers whether the last activity to stop was stopping for a configuration change
            // such as rotation, so that recreating it is not reported as a new foreground.
            private boolean changingConfigurations = false;

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedCount++;
                // Example: activity A starts, so the count goes from 0 to 1 and onAppForeground
                // runs. When A rotates, the stop records true and the count drops to 0 with no
                // background call. The recreated A then brings the count back to 1, and again no
                // foreground call is made.
                if (startedCount == 1 && !changingConfigurations) {
                    FeaturesLoader.getFeatures().onAppForeground(App.this);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // This is read before the count is decremented, so the check below reflects the
                // activity being stopped right now.
                changingConfigurations = activity.isChangingConfigurations();
                startedCount--;
                if (startedCount == 0 && !changingConfigurations) {
                    FeaturesLoader.getFeatures().onAppBackground(App.this);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * Empty marker event; its sticky post means subscribers that register after setup finished
     * still receive it.
     */
    public static class StickyEvent {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // initCore must come first, because the background task reads
        // FeaturesLoader.getFeatures(), which FeaturesLoader.init sets up. If initCore throws, the
        // async setup is skipped, an error dialog opens, and the lifecycle callbacks below are
        // still registered.
        try {
            initCore();
            startAsyncInit();
        } catch (Exception e) {
            AppLog.logException(e);
            DialogHelper.openErrorDialog(this);
        }

        registerActivityCallbacks();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        boxStore.close();
        // Clearing the field makes a later createBoxStore call build a new store instead of
        // returning the closed one.
        boxStore = null;
        clearPrintTemp(this);
        FeaturesLoader.getFeatures().onAppTerminate(this);
    }

    /**
     * Deletes cacheDir/print_temp and everything in it on a background task; the method returns at
     * once without waiting for the deletion.
     */
    public static void clearPrintTemp(Context context) {
        AsyncTasks.runInBackground(new AsyncTasks.TaskCallback() {
            @Override
            public Object doInBackground() {
                File tempDir = new File(context.getCacheDir().getPath() + File.separator + "print_temp");
                FileUtils2.deleteRecursively(tempDir);
                return null;
            }
        });
    }

    public static BoxStore openBoxStore(Context context) {
        // createBoxStore already assigns the static field and returns the existing store unless it
        // is missing or closed, so this only opens a new store in those cases.
        boxStore =  createBoxStore(context);
        return boxStore;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The context is used only on the first call, to place a 20 MiB disk cache (20 * 1024 * 1024 =
     * 20,971,520 bytes) under cacheDir/okhttp.
     */
    public static OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            File dir = new File(context.getCacheDir(), "okhttp");
            Cache cache = new Cache(dir, 20 * 1024 * 1024);
            httpClient = new OkHttpClient.Builder().cache(cache).build();
        }
        return httpClient;
    }

    /**
     * Returns a fresh builder on every call so callers can add their own settings; each builder
     * gets its own Cache object over the same okhttp directory and size as the shared client.
     */
    public static OkHttpClient.Builder createHttpClientBuilder(Context context) {
        File dir = new File(context.getCacheDir(), "okhttp");
        Cache cache = new Cache(dir, 20 * 1024 * 1024);
        return new OkHttpClient.Builder().cache(cache);
    }

    /**
     * The first call sets a one-hour minimum fetch interval (60 * 60 = 3600 seconds), installs XML
     * defaults and starts fetchAndActivate. None of these async tasks is awaited, so values read
     * right after may still be defaults or earlier activated values. Later calls return the same
     * instance without fetching again.
     */
    public static FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(60 * 60)
                            .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(XmlRes.remoteConfigDefaults);
            remoteConfig.fetchAndActivate();
        }
        return remoteConfig;
    }

    /**
     * Expects crashlyticsId to be set first, as startAsyncInit does by calling initCrashlyticsId
     * just before. Any failure while looking up the default SMS package is ignored, so collection
     * is still enabled and the user id still set.
     */
    public static void initCrashlytics(Context context) {
        crashlytics = FirebaseCrashlytics.getInstance();
        try {
            String defaultApp = SmsShareUtils.getDefaultSmsPackage(context);
            if (!TextUtils.isEmpty(defaultApp)) {
                FirebaseCrashlytics.getInstance().setCustomKey("Default SMS App", defaultApp);
            }
        } catch (Exception ignore) { }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setUserId(crashlyticsId);
    }

    /**
     * Synchronized so that concurrent callers end up sharing one store. A new one is built only
     * when none exists or the current one is closed, and ReLinker's native-library loading
     * messages are routed to AppLog.
     */
    public static synchronized BoxStore createBoxStore(Context context) {
        if (boxStore == null || boxStore.isClosed()) {
            boxStore = EntityModel.createBoxStoreBuilder()
                    .androidContext(context)
                    .androidReLinker(ReLinker.log(new ReLinker.Logger() {
                        @Override
                        public void log(String message) {
                            AppLog.logInfoForced(message, false);
                        }
                    }))
                    .build();
        }
        return boxStore;
    }

    private void initFreshchat(String appId, String appKey) {
        Freshchat.setImageLoader(new FreshchatImageLoader() {
            @Override
            public void fetch(@NonNull FreshchatImageLoaderRequest request) {
                get(request);
            }

            @Nullable
            @Override
            public Bitmap get(@NonNull FreshchatImageLoaderRequest request) {
                RequestCreator creator = Picasso.get().load(request.getUri());

                if(request.getTransformToApply() == FreshchatImageLoaderRequest.TransformType.CIRCULAR) {
                    creator.transform(new CircleTransform());
                }
                // Resizes only when at least one target dimension is positive. Example: width 200
                // and height 0 gives a 200-pixel-wide image with height following the aspect
                // ratio.
                if (request.getTargetWidth() > 0 || request.getTargetHeight() > 0) {
                    creator.resize(request.getTargetWidth(), request.getTargetHeight());
                }
                if (request.shouldMaintainAspectRatio()) creator.centerInside();

                try {
                    // Picasso's synchronous get blocks and must not be called on the main thread;
                    // a failed load yields null instead of an exception.
                    return creator.get();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void load(@NonNull FreshchatImageLoaderRequest request, @NonNull ImageView target) {
                RequestCreator creator = Picasso.get().load(request.getUri());
                if(request.getTransformToApply() == FreshchatImageLoaderRequest.TransformType.CIRCULAR) {
                    creator.transform(new CircleTransform());
                }
                creator.resize(request.getTargetWidth(), request.getTargetHeight());
                if (request.shouldMaintainAspectRatio()) creator.centerInside();
                creator.into(target);
            }
        });
        // Credentials come from the feature set, and users may attach photos from the camera or
        // the gallery.
        FreshchatConfig freshchatConfig = new FreshchatConfig(appId, appKey);
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        FreshchatNotificationConfig freshChatNotificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(DrawableRes.notificationSmallIcon)
                .setLargeIcon(DrawableRes.notificationLargeIcon)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(freshChatNotificationConfig);
    }

    @SuppressLint("StaticFieldLeak")
    private void initPicasso() {
        AsyncTasks.runInBackground(new AsyncTasks.TaskCallback() {
            @Override
            public Object doInBackground() {
                OkHttp3Downloader downloader = new OkHttp3Downloader(App.getHttpClient(App.this));
                Picasso.Builder builder = new Picasso.Builder(App.this.getApplicationContext());
                builder.downloader(downloader);
                builder.addRequestHandler(new FontRequestHandler(App.this));
                FeaturesLoader.getFeatures().setPicassoBuilder(builder, getAppContext());
                Picasso.setSingletonInstance(builder.build());

                return null;
            }
        });
    }

    private void initFeatureLibraries() {
        SettingsManager.init(this);
    }

    /**
     * Keeps a stable id under "CrashlyticsId" in the default preferences. A stored empty value
     * counts as missing, so the id is regenerated in that case.
     */
    private void initCrashlyticsId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String uuid = prefs.getString("CrashlyticsId", null);
        if(TextUtils.isEmpty(uuid)) {
            String androidId = SmsShareUtils.getAndroidId(this);
            if (TextUtils.isEmpty(androidId)) {
                uuid = UUID.randomUUID().toString();
            } else {
                // Seeded from the device id so the same device gets the same id again
                byte[] bytes = new byte[16];
                // Random seeded with the ANDROID_ID string's hashCode produces the same 16 bytes
                // every time, and nameUUIDFromBytes turns them into a name-based UUID. The same
                // ANDROID_ID therefore always yields the same id, while a device without one gets
                // a random UUID.
                Random rng = new Random(androidId.hashCode());
                rng.nextBytes(bytes);
                uuid = UUID.nameUUIDFromBytes(bytes).toString();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CrashlyticsId", uuid);
            editor.apply();
        }
        if (!TextUtils.isEmpty(uuid)) {
            crashlyticsId = uuid;
        }
    }

    /**
     * URL, app id and client id come from the feature set, and users are identified anonymously.
     */
    private void initZendesk(AppFeatures features) {
        ZendeskConfig.INSTANCE.init(this,
                features.getZendeskUrl(),
                features.getZendeskAppId(),
                features.getZendeskClientId());
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder().build());
    }

    public void initMobileAds() {
        // Returns without doing anything when Google Play services are unavailable.
        if(!SmsShareUtils.isGooglePlayServicesAvailable2(this)) return;

        try {
            MobileAds.initialize(this);
            List<String> testDeviceIds = new ArrayList<>();
            // Marks the listed device as a test device so it receives test ads.
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        } catch (Exception e) {
            AppLog.logInfo("MobileAds Init exception: " + e.getMessage());
            // Off the main thread, a failure retries once on the main thread. If that retry fails
            // too, the looper check stops further retries and the failure is only logged.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initMobileAds();
                    }
                });
            }
        }
    }

    public void initCore() {
        // Points Apache POI's StAX factory lookups at the Aalto implementations; this is set
        // before the rest of the setup runs.
        System.setProperty("org.apache.poi.javax.xml.stream.XMLInputFactory",
                "com.fasterxml.aalto.stax.InputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLOutputFactory",
                "com.fasterxml.aalto.stax.OutputFactoryImpl");
        System.setProperty("org.apache.poi.javax.xml.stream.XMLEventFactory",
                "com.fasterxml.aalto.stax.EventFactoryImpl");

        // The store is opened before BoxStoreHolder.initialize and FeaturesLoader.init, and the
        // features returned here supply the Freshchat credentials below.
        boxStore = App.createBoxStore(this);
        BoxStoreHolder.initialize(this);
        AppFeatures features = FeaturesLoader.init(this);

        PreferencesHelper.init(this);
        PreferencesHelper.getInstance().load();

        BillingHelper.init(this);

        initFreshchat(features.getFreshchatAppId(), features.getFreshchatAppKey());
    }

    public void startAsyncInit() {
        // Each call creates a new single-thread executor, so the steps inside run one after
        // another on that one thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                AppFeatures features = FeaturesLoader.getFeatures();
                // The id must exist before initCrashlytics and analytics.setUserId read it.
                initCrashlyticsId();
                initCrashlytics(App.this);
                initFeatureLibraries();
                StoragePaths.errorListener = new StoragePaths.ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        AppLog.logException(e);
                    }
                };
                AnalyticsTracker.init(App.this);
                getRemoteConfig();
                // Replaces the VM policy with one that has no detections enabled, which clears
                // every VM-level StrictMode check set before this point.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                ConversationRepository.init(App.this);

                analytics = FirebaseAnalytics.getInstance(App.this);
                analytics.setUserId(crashlyticsId);

                features.onAppStart(App.this);
                // initPicasso and clearPrintTemp queue further background tasks, so those may
                // still be running after initialized is set.
                initPicasso();
                initMobileAds();
                initZendesk(features);
                clearPrintTemp(App.this);

                // Files picked in the file browser open through FileViewer, and the handler then
                // returns false.
                FileBrowser.lunchFileInterface = new FileBrowser.LunchFileInterface() {
                    @Override
                    public boolean lunchFile(Context context, DocumentFile documentFile) {
                        FileViewer.openFile(context, documentFile);
                        return false;
                    }
                };

                initialized = true;

                // A sticky post is kept by EventBus, so subscribers that register later still
                // receive this event.
                EventBus.getDefault().postSticky(new StickyEvent());
            }
        });
    }
}
