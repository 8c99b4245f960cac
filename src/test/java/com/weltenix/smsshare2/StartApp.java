/*
 * Starts the app the way a launcher would, for looking at a real start by hand rather than
 * asserting anything. It registers the device data, starts local servers for the app's remote
 * services and optionally agrees to the terms. It can fill SMS and contacts from a tab-separated
 * file. It then follows the chain of explicitly addressed activities, up to five hops, running the
 * main looper between them, and finally renders the last activity to a PNG and a text dump of its
 * views.
 */
package com.weltenix.smsshare2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, as a launcher starts it (README): not a test, run only by
 * name: mvn -B test -Dtest=StartApp -Dsms=FILE [-Dstart.action=ACTION -Dstart.data=FILE
 * -Dstart.type=MIME -Dstart.component=CLASS] [-Dagree=true: the terms were agreed and the SMS and
 * contacts permissions granted before]. The phone's SMS store stand-in is filled from FILE
 * (lines "name TAB number TAB in|out TAB yyyy-MM-dd HH:mm TAB text"), the launcher activity (or the
 * given intent) is started, each activity it starts in turn is started as the system would, the
 * main looper is run until idle, and the screen is written to target/start-screen.png and
 * target/start-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceStore.register();
        startServers();
        // Boolean.getBoolean reads the system property and is true only for "true", ignoring case;
        // any other value leaves the terms unagreed.
        if (Boolean.getBoolean("agree")) {
            DeviceStore.grantAndAgree();
        }
        String sms = System.getProperty("sms");
        if (sms != null && !sms.isEmpty()) {
            fill(new File(sms));
        }
        Intent intent = firstIntent();
        Activity activity = null;
        // Caps the chain at five activities so an app that keeps starting activities cannot loop
        // forever.
        for (int i = 0; i < 5 && intent != null; i++) {
            // The component named in the intent must be an Activity subclass, or asSubclass throws
            // ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = DeviceStore.start(cls, intent);
            Activity current = activity;
            // For the splash screen, waits until it finishes so the intent it starts is queued;
            // other activities get a single idle pass.
            idle(cls == SplashActivity.class ? () -> current.isFinishing() : () -> true);
            intent = shadowOf(activity).getNextStartedActivity();
            // An implicit intent, such as one for a chooser or another app, has no component here
            // to start, so the chain ends.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        // firstIntent never returns null, so the loop runs at least once and activity is set when
        // write is reached.
        idle(() -> true);
        write(activity);
    }

    /**
     * The replacements of the servers the app talks to, on free ports of this machine, with the
     * settings that point the app at them: help center and support chat (articles from -Dfaq=FILE,
     * JSON as HelpCenterStore.load reads it), theme gallery and patterns, fonts (the .ttf files of
     * -Dfonts=DIR, by default the app's assets) and cloud storage, each keeping its files under
     * target/start-servers.
     */
    private static void startServers() throws Exception {
        // Port 0 in each base URL lets the server take any free port; the chosen URL is handed to
        // the app through system properties.
        File folder = new File("target/start-servers");
        com.weltenix.supportstub.HelpCenterStore helpCenter = new com.weltenix.supportstub.HelpCenterStore();
        String faq = System.getProperty("faq", "");
        // Without -Dfaq the help center starts with whatever an empty HelpCenterStore holds.
        if (!faq.isEmpty()) {
            try (java.io.InputStream in = new java.io.FileInputStream(faq)) {
                helpCenter.load(in);
            }
        }
        String support = com.weltenix.supportstub.SupportServer.start("http://127.0.0.1:0/", helpCenter,
                new com.weltenix.supportstub.SupportChatStore()).baseUrl();
        // The support server's real base URL, port included, is only known after start, so it is
        // published here.
        System.setProperty("smsshare.support.url", support);
        com.weltenix.themestub.ThemeServer.start("http://127.0.0.1:0/", new File(folder, "themes")).setSystemProperties();
        com.weltenix.themestub.FontsServer.start("https://127.0.0.1:0/",
                new File(System.getProperty("fonts", "src/main/assets"))).setSystemProperties();
        com.weltenix.cloudstub.CloudStubServer.start(new File(folder, "cloud")).useForApp();
    }

    /**
     * Builds the first intent from the start.* properties. With neither an action nor a component
     * given, it uses the first launcher activity of the app's package; found.get(0) throws if none
     * is declared.
     */
    private static Intent firstIntent() {
        String action = System.getProperty("start.action", "");
        String component = System.getProperty("start.component", "");
        if (action.isEmpty() && component.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            return main.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        }
        // When only a component is given, the action defaults to MAIN.
        Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
        String data = System.getProperty("start.data", "");
        String type = System.getProperty("start.type", "");
        if (!data.isEmpty()) {
            Uri uri = Uri.fromFile(new File(data).getAbsoluteFile());
            if (Intent.ACTION_SEND.equals(action)) {
                intent.putExtra(Intent.EXTRA_STREAM, uri).setType(type.isEmpty() ? "*/*" : type);
            } else if (type.isEmpty()) {
                intent.setData(uri);
            } else {
                intent.setDataAndType(uri, type);
            }
        }
        if (component.isEmpty()) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no activity matches " + intent + " (a filter may need -Dstart.type=MIME)");
            }
            // The first resolved match wins when several activities accept the intent.
            component = found.get(0).activityInfo.name;
        }
        // The component is qualified with the application's package, whichever package the match
        // reported.
        return intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), component));
    }

    /**
     * Each line is "name TAB number TAB in|out TAB yyyy-MM-dd HH:mm TAB text". For example,
     * "Ann\t5550101\tin\t<date>\thi" adds contact Ann once and one incoming SMS "hi". The time is
     * parsed in the JVM's default zone, and a bad date throws ParseException.
     */
    private static void fill(File file) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        java.util.Set<String> contacts = new java.util.HashSet<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // The limit of 5 keeps any tabs inside the message text in the last field.
            String[] f = line.split("\t", 5);
            if (f.length < 5 || line.startsWith("#")) {
                continue;
            }
            // A contact is added only for the first named line of each number; a line with an
            // empty name does not claim the number, so a later named line can still add it.
            if (!f[0].isEmpty() && contacts.add(f[1])) {
                DeviceStore.addContact(f[0], f[1]);
            }
            // "out" maps to type 2; every other direction value, including typos, becomes incoming
            // type 1.
            DeviceStore.addSms(f[1], f[4], format.parse(f[3]).getTime(), "out".equals(f[2]) ? 2 : 1);
        }
    }

    /** Runs the main looper (and lets the app's background work answer) until the condition holds or 10 s pass. */
    private static void idle(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The do-while always makes at least one pass (idle, sleep 100 ms, idle), and the
        // condition is only checked after it; so the wait can run to about 10.1 s.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static void write(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at an exact 1080x1920 gives the decor view a size before
        // drawing; otherwise it would draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder is created first so that both writes below work on a clean checkout.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start-screen.txt", "UTF-8")) {
            // The text file starts with the activity's class name, followed by the indented tree
            // of visible views.
            out.println(activity.getClass().getName());
            dump(root, out, "");
        }
        System.out.println("start: " + activity.getClass().getName() + " -> target/start-screen.png, target/start-screen.txt");
    }

    private static void dump(View view, PrintWriter out, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) get no "#name".
        String id = view.getId() > 0 ? "#" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out, indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids that are not resources, such as generated ones, throw NotFoundException, a
            // RuntimeException, and are printed as numbers.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
