/*
 * Shared fixture for the app's Robolectric tests. register installs DeviceStoreProvider;
 * grantAndAgree, addContact, addSms and addMms then fill it the way a phone's stores are filled
 * before the app reads them. start launches only screens the manifest declares and records their
 * controllers; waitFor and waitForAppInit pump the main looper until a condition holds; rows,
 * viewsOf and matchContrast read results off the rendered views. tearDown closes the recorded
 * screens and clears the static caches that outlive a test, and startWorkManager and
 * stopWorkManager do the same for WorkManager.
 */
package com.weltenix.smsshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import org.robolectric.RuntimeEnvironment;

import com.weltenix.devicestub.DeviceStoreProvider;
import com.weltenix.smsshare2.automation.Automation;
import com.weltenix.smsshare2.automation.AutomationDestination;
import com.weltenix.smsshare2.sharer.ShareTypeName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.scheduler.AutomationScheduler;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test side of the start: the phone's SMS and contacts stand-in registered and filled, the terms
 * agreed, and the main looper run until the app's background work has answered.
 */
public final class DeviceStore {
    /**
     * 86,400,000 ms; tests offset their dates by whole multiples of it.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Every screen start() launched; tearDown closes them in launch order and then empties the
     * list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Returns the activity after setup(), which takes it through create, start and resume to
     * visible, so its views are laid out before the test first touches them.
     */
    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // a phone starts only what the manifest declares (buildActivity would register any class)
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new ComponentName(RuntimeEnvironment.getApplication(), activityClass), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(activityClass.getName() + " is not in the manifest");
        }
        // a screen is started by an intent: a test's own (as the launcher or the system sends it) or the
        // one a step of the app started; null is a step that started nothing. An intent that names a
        // screen must name this one
        assertNotNull(activityClass.getSimpleName() + " was not started", intent);
        // An intent with no component, such as a plain action intent, skips the name check.
        if (intent.getComponent() != null)
            assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * App state is static and the sandbox is shared by the tests: the screens are closed (they
     * leave EventBus) and the init flag, sticky events and contacts the fetcher looked up (names
     * included) of this run are dropped.
     */
    public static void tearDown() {
        // ButterKnife shuts its click guard for the rest of the frame and reopens it from a posted
        // message, which the host would drop at the test's end, shutting it for the next tests
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : started) {
            // Each screen goes through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        started.clear();
        // Reset so the next test's waitForAppInit waits for that test's own app start.
        App.initialized = false;
        EventBus.getDefault().removeAllStickyEvents();
        try {
            // Reached through reflection because contactCache is a private static field; get(null)
            // reads the static value.
            Field contacts = SMSMMSFetcher.class.getDeclaredField("contactCache");
            contacts.setAccessible(true);
            ((LruCache<?, ?>) contacts.get(null)).evictAll();
            // FileProvider keeps each authority's roots, under the test's own data folder
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the run instead of leaving stale state for the next test.
            throw new IllegalStateException(e);
        }
    }

    public static void register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = DeviceStoreProvider.AUTHORITIES;
        // create(info) registers the provider under DeviceStoreProvider's authority, so content
        // queries to that authority reach it.
        Robolectric.buildContentProvider(DeviceStoreProvider.class).create(info);
        // the host's part: it has no EGL to ask, so the cropper gets the texture limit a phone's GL reports
        try {
            // The field is private and static, so it is set through reflection with a null target.
            Field maxTexture = com.canhub.cropper.BitmapUtils.class.getDeclaredField("mMaxTextureSize");
            maxTexture.setAccessible(true);
            maxTexture.setInt(null, 2048);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void grantAndAgree() {
        Application app = RuntimeEnvironment.getApplication();
        // Only reading SMS and reading contacts are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        // commit() writes at once and returns only when done, so the flag is stored before the app
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agree", true).commit();
    }

    static void addContact(String name, String phone) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The raw contact row is inserted empty; its id ties the name and phone data rows
        // together.
        long id = ContentUris.parseId(cr.insert(Uri.parse("content://com.android.contacts/raw_contacts"), new ContentValues()));
        // Name and phone are data rows of the name and phone MIME types, each value kept in data1.
        insertData(cr, id, "vnd.android.cursor.item/name", name);
        insertData(cr, id, "vnd.android.cursor.item/phone_v2", phone);
    }

    private static void insertData(ContentResolver cr, long rawContactId, String mimeType, String value) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", rawContactId);
        v.put("mimetype", mimeType);
        v.put("data1", value);
        cr.insert(Uri.parse("content://com.android.contacts/data"), v);
    }

    /** type 1 received, 2 sent */
    public static void addSms(String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        // Every seeded text is marked as read.
        v.put("read", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), v);
    }

    /** An incoming MMS: a text part and a part whose file is image, typed by its name (MMS dates are seconds). */
    static void addMms(String address, String text, java.io.File image, long date) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The address's thread id is looked up first, from the cursor's first column, so the MMS
        // joins that address's conversation.
        android.database.Cursor thread = cr.query(Uri.parse("content://mms-sms/threadID?recipient=" + address), null, null, null, null);
        thread.moveToFirst();
        ContentValues v = new ContentValues();
        v.put("thread_id", thread.getLong(0));
        thread.close();
        // Milliseconds are divided by 1000, e.g. 90,000 ms becomes 90 s.
        v.put("date", date / 1000);
        // msg_box 1 puts the MMS in the inbox as a received message.
        v.put("msg_box", 1);
        v.put("read", 1);
        v.put("ct_t", "application/vnd.wap.multipart.related");
        Uri mms = cr.insert(Uri.parse("content://mms"), v);
        // The parts and the address are inserted under the new MMS's own uri.
        Uri parts = Uri.withAppendedPath(mms, "part");
        v = new ContentValues();
        // The text part comes first at seq 0 and the image follows at seq 1.
        v.put("seq", 0);
        v.put("ct", "text/plain");
        v.put("text", text);
        cr.insert(parts, v);
        v = new ContentValues();
        v.put("seq", 1);
        // Guessed from the extension, e.g. "x.png" gives image/png; an unknown extension yields
        // null.
        v.put("ct", java.net.URLConnection.guessContentTypeFromName(image.getName()));
        v.put("cl", image.getName());
        v.put("_data", image.getAbsolutePath());
        cr.insert(parts, v);
        v = new ContentValues();
        v.put("address", address);
        v.put("type", 137);
        cr.insert(Uri.withAppendedPath(mms, "addr"), v);
    }

    /** A 40 x 30 picture, as a PNG file in the app's cache folder. */
    public static File png(String name) throws IOException {
        // A file of the same name is overwritten; PNG ignores the quality value of 100 because it
        // is lossless.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** "Nightly": every day, the conversations as plain text, not zipped, to the destinations. */
    public static Automation textAutomation(AutomationDestination... destinations) {
        Automation automation = new Automation();
        automation.name = "Nightly";
        // shareType holds the ordinal of TEXT, not the enum itself.
        automation.shareType = ShareTypeName.TEXT.ordinal();
        automation.shouldZip = automation.isRestorable = automation.addMedia = false;
        automation.repeatMode = Automation.REPEAT_MODE_DAILY;
        automation.waitForWifi = automation.doNotRunOnLowBattery = false;
        // Copied into a new ArrayList, which can grow, unlike the fixed-size list Arrays.asList
        // returns.
        automation.saveLocations = new ArrayList<>(Arrays.asList(destinations));
        return automation;
    }

    /** Runs the automation now through WorkManager, until its notification says it finished. */
    public static void runAutomation(Context context, Automation automation) throws InterruptedException {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared so that an old "finished" notice cannot end the wait
        // at once.
        nm.cancelAll();
        AutomationScheduler.enqueueWork(context, automation, 0);
        waitFor(() -> {
            // The notification id is the automation's dbId plus 10000, e.g. dbId 3 gives 10003;
            // its text must equal the finished string exactly.
            Notification done = shadowOf(nm).getNotification((int) automation.dbId + 10000);
            return done != null && context.getString(res.R.string.autoProgressFinished)
                    .equals(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 30 seconds; each round idles the main looper so posted results arrive,
        // checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check follows the idle, so a condition that already holds returns on the first
            // pass.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Running past the deadline fails the test instead of leaving it hanging.
        throw new AssertionError("timed out");
    }

    public static void waitForAppInit() throws InterruptedException {
        waitFor(() -> App.initialized);
    }

    /** The listed rows as "name (count)", header rows left out. */
    static List<String> rows(Activity activity) {
        // Measured and laid out by hand at 1080 × 4000 px, so the RecyclerView creates and binds
        // its children now; only rows that fit in that height are read.
        RecyclerView list = activity.findViewById(R.id.conversations);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.count);
            // Rows whose count is hidden are headers and are skipped.
            if (count.getVisibility() == View.GONE) {
                continue;
            }
            // The U+200E left-to-right mark is removed so names compare as plain text.
            String name = ((TextView) row.findViewById(R.id.title1)).getText().toString().replace("\u200E", "");
            // E.g. title "Bob" and count "(1)" give "Bob (1)".
            rows.add(name + " " + count.getText());
        }
        return rows;
    }

    /** The views of the given type under root, in drawing order. */
    public static <T> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first: a view comes before its children, and children are visited in index order.
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The contrast between the first search match's text under root and its ground, as drawn over the given colour. */
    public static double matchContrast(View root, int below) {
        for (TextView view : viewsOf(root, TextView.class)) {
            // Only styled text can carry a match's spans; plain strings are passed over.
            if (!(view.getText() instanceof Spanned)) continue;
            Spanned text = (Spanned) view.getText();
            BackgroundColorSpan[] grounds = text.getSpans(0, text.length(), BackgroundColorSpan.class);
            if (grounds.length == 0) continue;
            // The ink is the colour of the first foreground colour span.
            int ink = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
            // The match's ground may be translucent, so it is first composited over the colour
            // below; the contrast ratio then lies between 1 and 21.
            return ColorUtils.calculateContrast(ink, ColorUtils.compositeColors(grounds[0].getBackgroundColor(), below));
        }
        // Reached only when no TextView under root has a background colour span.
        throw new AssertionError("no search match under " + root);
    }

    /** What the manifest's start-up provider does on a device (Robolectric starts no provider). */
    public static void startWorkManager(Context context) {
        // The process name comes from Application.getProcessName for the current process.
        WorkManager.initialize(context, new Configuration.Builder()
                .setDefaultProcessName(Application.getProcessName()).build());
    }

    /**
     * WorkManager.initialize keeps its instance in two statics that outlive the test (setDelegate
     * clears only one): its work is cancelled and both dropped, so the next test's initialise builds
     * its own on that test's app and configuration.
     */
    public static void stopWorkManager() throws Exception {
        // getInstance is null when no test has started WorkManager; then only the fields are
        // reset.
        WorkManagerImpl wm = WorkManagerImpl.getInstance();
        // Blocks until all enqueued work is cancelled, so none of it runs against the next test's
        // app.
        if (wm != null) wm.cancelAllWork().getResult().get();
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field instance = WorkManagerImpl.class.getDeclaredField(name);
            instance.setAccessible(true);
            // Both fields are static, so they are set with null as the target.
            instance.set(null, null);
        }
    }
}
