/*
 * Static helpers for the app: blocking and background HTTP fetches, file and asset reads, bitmap
 * creation from text, SVG or contacts, text and date formatting, reflection-based object copying,
 * and small UI actions for keyboards, toasts and navigation. The class holds no static state of
 * its own; the date helpers read display settings from the PreferencesHelper singleton. Several
 * methods catch any Throwable and rethrow it through sneakyThrow, so checked IO and network
 * exceptions reach callers unchecked and undeclared. The OkHttp request path can wrap the response
 * body in ProgressResponseBody to report download progress, and can tie the call to a
 * CancelSignal.
 */
package com.weltenix.smsshare2.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.caverock.androidsvg.SVG;
import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.SplashActivity;
import com.weltenix.smsshare2.support.FAQListActivity;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.google.android.gms.common.GoogleApiAvailability;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.squareup.picasso.Picasso;

import app.FeaturesLoader;
import app.ids.AnimRes;
import app.ids.ColorRes;
import ids.StringRes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsShareUtils {

    /**
     * Receives the outcome of fetchHtmlAsync; onPostExecute makes exactly one of the two calls, on
     * the thread that runs AsyncTask results.
     */
    public interface TextLoadCallback {
        void onError(Exception exception);

        void onSuccess(String text);
    }

    /**
     * Reads the whole file into one array sized from available() and returns it as Base64 text
     * with the flag shown. Any failure, such as a missing file, is rethrown unchecked.
     */
    public static String encodeFileToBase64(Context context, String path) {
        try {
            InputStream inputStream = new FileInputStream(new File(path));
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            return Base64.encodeToString(bytes, 2);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Opens a plain HttpURLConnection and decodes the stream directly. IO failures return null,
     * and a body the decoder cannot read also yields null, so callers must check the result.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            return BitmapFactory.decodeStream(httpURLConnection.getInputStream());
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Builds a date at the start of the given day in the default time zone and then adds the
     * offset in days. The month follows Calendar numbering, where 0 is January. Calendar
     * arithmetic carries across month ends, so the last day of a month plus an offset of 1 gives
     * the first day of the next month.
     */
    public static Date makeDateWithOffset(int year, int month, int day, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, year);
        calendar.set(2, month);
        calendar.set(5, day);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        calendar.add(5, dayOffset);
        return calendar.getTime();
    }

    /**
     * Asks the Telephony API first; if that returns nothing, it reads the secure setting instead.
     * Empty strings and any exception both end as null.
     */
    public static String getDefaultSmsPackage(Context context) {
        try {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            if (!TextUtils.isEmpty(defaultSmsPackage)) {
                return defaultSmsPackage;
            }
            String string = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
            return !TextUtils.isEmpty(string) ? string : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * An empty string, not null, marks a failed lookup.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Works only on the URI path. It returns null when the path has no dot or nothing follows the
     * last one; a query-like tail inside the extension is cut off.
     */
    public static String getFileExtension(Uri uri) {
        Objects.requireNonNull(uri, "url is null");
        String path = uri.getPath();
        if (!path.contains(".")) {
            return null;
        }
        String extension = path.substring(path.lastIndexOf(46) + 1);
        if (extension.isEmpty()) {
            return null;
        }
        return extension.contains("?") ? extension.substring(0, extension.indexOf(63)) : extension;
    }

    /**
     * Compares the exact width and height against iText's named page rectangles in list order, so
     * the first match wins. Swapped dimensions (landscape) do not match, and a name that PageSize
     * rejects is skipped.
     */
    public static String findPageSizeName(int width, int height) {
        for (String name : new String[]{"Letter", "Note", "Legal", "Tabloid", "Executive", "Postcard", "A0", "A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "A10"}) {
            try {
                Rectangle rectangle = PageSize.getRectangle(name);
                if (rectangle.getHeight() == height && rectangle.getWidth() == width) {
                    return name;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * A new Random is created on every call, so calls share no seed or sequence.
     */
    public static int randomInt() {
        return new Random().nextInt();
    }

    /**
     * Picks each character uniformly from the 36 digits and lowercase letters; a length of 0
     * returns an empty string.
     */
    public static String randomAlphanumeric(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append("0123456789qwertyuiopasdfghjklzxcvbnm".charAt(random.nextInt(36)));
        }
        return sb.toString();
    }

    public static Uri resourceUri(String packageName, int resId) {
        return new Uri.Builder().scheme("android.resource").authority(packageName).path("" + resId).build();
    }

    /**
     * Only a 200 response counts as success; any other code becomes an exception that carries the
     * code. Lines are read with readLine and joined with no separator, so line breaks do not
     * survive. The connection is disconnected in the finally block on every path, and the stored
     * error is rethrown unchecked afterwards.
     */
    public static String fetchHtml(String url) {
        try {
            String result = "";
            HttpURLConnection httpURLConnection = null;
            Exception error = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == 200) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result = result + line;
                    }
                    bufferedInputStream.close();
                } else {
                    error = new Exception("HTML Error " + responseCode);
                }
            } catch (MalformedURLException e) {
                error = e;
            } catch (IOException e) {
                error = e;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            if (error != null) {
                throw error;
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Runs fetchHtml on a background thread and returns either the text or the caught exception as
     * the task result. onPostExecute tells the two apart by type, so a thrown exception never
     * escapes the worker thread.
     */
    public static void fetchHtmlAsync(final String url, final TextLoadCallback textLoadCallback) {
        new AsyncTask<Void, Void, Object>() {
            @Override // android.os.AsyncTask
            protected Object doInBackground(Void[] voids) {
                try {
                    return SmsShareUtils.fetchHtml(url);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override // android.os.AsyncTask
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    textLoadCallback.onError((Exception) result);
                } else {
                    textLoadCallback.onSuccess((String) result);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Changes the window's soft-input mode before hiding the keyboard. When nothing has focus, a
     * new unattached View stands in so that hideSoftInputFromWindow and clearFocus still have a
     * receiver.
     */
    public static void hideKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(3);
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        currentFocus.clearFocus();
    }

    /**
     * Uses the given view's window token, so the view should be attached to the window that owns
     * the keyboard.
     */
    public static void hideKeyboardFromView(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Matching is case-insensitive because both the text and the query are lowercased, but the
     * spans are applied to a copy of the original text. A null or empty TextView, or an empty
     * query, leaves the view unchanged.
     */
    public static void highlightText(TextView textView, String query, int color) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(textView.getText())) {
            return;
        }
        int backgroundColor = BitmapUtils.toBackgroundColor(color);
        Spannable spannable = new SpannableString(textView.getText());
        String lowerText = textView.getText().toString().toLowerCase();
        String lowerQuery = query.toLowerCase();
        if (TextUtils.isEmpty(lowerQuery)) {
            return;
        }
        // Each search resumes after the end of the previous match, so matches never overlap; in
        // "aaa" the query "aa" is highlighted once, at index 0.
        for (int index = TextUtils.indexOf(lowerText, lowerQuery); index >= 0; index = TextUtils.indexOf(lowerText, lowerQuery, index + lowerQuery.length())) {
            // Each match gets a background span in a color derived from the given one and a
            // foreground span in the given color itself.
            spannable.setSpan(new BackgroundColorSpan(backgroundColor), index, lowerQuery.length() + index, 33);
            spannable.setSpan(new ForegroundColorSpan(color), index, lowerQuery.length() + index, 33);
        }
        textView.setText(spannable);
    }

    /**
     * Example: 1536 bytes with si false uses unit 1024, exponent floor(log 1536 / log 1024) = 1,
     * prefix K and suffix i, giving "1.5 KiB". With si true the result is "1.5 kB". Values below
     * one unit print as plain bytes. The largest long reaches exponent 6, which is the last letter
     * in either prefix string.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double size = bytes;
        int exponent = (int) (Math.log(size) / Math.log(unit));
        char prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exponent - 1);
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(si ? "" : "i");
        return String.format("%.1f %sB", Double.valueOf(size / Math.pow(unit, exponent)), sb.toString());
    }

    /**
     * Searches a suffix of the text and converts the hit back to an index in the full string. For
     * "a,b,c" with "," from 2, the suffix ",c" has a hit at 1, which gives 3.
     */
    public static int indexOfFrom(String text, String search, int fromIndex) {
        if (fromIndex <= text.length()) {
            text = text.substring(fromIndex);
        }
        int index = text.indexOf(search);
        return index < 0 ? -1 : index + fromIndex;
    }

    public static boolean containsInt(int[] values, int value) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null element is matched only by a null entry; otherwise entries are compared by identity
     * first and then by element.equals.
     */
    public static <T> boolean containsElement(T[] array, T element) {
        if (element == null) {
            for (T item : array) {
                if (item == null) {
                    return true;
                }
            }
        } else {
            for (T item : array) {
                if (item == element || element.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any element of the first array is found in the second; an empty first array
     * gives false.
     */
    public static <T> boolean containsAnyElement(T[] array, T[] candidates) {
        for (T element : array) {
            if (containsElement(candidates, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below API 30 this always returns false, without checking any storage permission.
     */
    public static boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        return false;
    }

    /**
     * Only a zero result code from Play services counts as available.
     */
    public static boolean isGooglePlayServicesAvailable2(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * From API 23 it inspects the active network's capabilities and accepts only the three
     * transport types listed. A missing active network gives null capabilities and so false. Older
     * versions fall back to NetworkInfo.isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return (networkCapabilities == null || !(networkCapabilities.hasTransport(0) || networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(3))) ? false : true;
        }
        ConnectivityManager legacyConnectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        return legacyConnectivityManager.getActiveNetworkInfo() != null && legacyConnectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Existence is probed with getApplicationInfo; only NameNotFoundException is translated to
     * false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Both the activity class name and the owning package must match one of the activities that
     * resolve the intent.
     */
    public static boolean hasMatchingActivity(Context context, Intent intent, String packageName, String activityName) {
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.name.equals(activityName) && resolveInfo.activityInfo.applicationInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The feature flag overrides the version check, so builds that manage storage never report the
     * need. Otherwise it is needed from API 29 on.
     */
    public static boolean isStoragePermissionNeeded() {
        if (FeaturesLoader.getFeatures().isManageStorage()) {
            return false;
        }
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Collects every substring between a start marker and the next end marker, recursing on the
     * text from that end marker onward. Example with "[a][b]": the first pass takes "a" between 0
     * and 2, the recursion on "][b]" takes "b", and the last call on "]" finds no start marker and
     * stops. Empty text gives an empty list.
     */
    public static List<String> splitBetween(String text, String start, String end) {
        List<String> parts = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return parts;
        }
        int startIndex = text.indexOf(start);
        // The end marker is searched from one past the start index, so one character can never
        // serve as both start and end.
        int endIndex = indexOfFrom(text, end, startIndex + 1);
        if (startIndex > -1 && endIndex > -1) {
            parts.add(text.substring(start.length() + startIndex, endIndex));
            parts.addAll(splitBetween(text.substring(endIndex), start, end));
        }
        return parts;
    }

    /**
     * Compares the view's top edge in window coordinates with half the visible frame height; with
     * a 1000-pixel frame, a view at y 480 is in the top half.
     */
    public static boolean isViewInTopHalf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return ((float) location[1]) <= ((float) rect.height()) / 2.0f;
    }

    /**
     * Each run of letters the pattern finds has its first letter uppercased and the rest
     * lowercased, while other characters pass through appendReplacement and appendTail unchanged;
     * "hello world" becomes "Hello World".
     */
    public static String capitalizeWords(String text) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", 2).matcher(text);
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(stringBuffer).toString();
    }

    /**
     * The flag is set only after run returns normally, so a thread waiting in runOnMainThread sees
     * it only once the work has completed.
     */
    private static void runAndSetFlag(Runnable runnable, AtomicBoolean done) {
        runnable.run();
        done.set(true);
    }

    /**
     * Removes nulls in place through the iterator and returns the same list, so the list must
     * support Iterator.remove.
     */
    public static <T> List<T> removeNullElements(List<T> list) {
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * With no arguments the result is Integer.MIN_VALUE.
     */
    public static int maxOf(int... values) {
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < values.length; i++) {
            max = Math.max(values[i], max);
        }
        return max;
    }

    /**
     * Recursively copies a value graph by kind. Strings, Booleans and direct Number subclasses are
     * returned as they are. Arrays and lists are copied element by element, and every List becomes
     * an ArrayList. A HashMap gets only its clone, so its keys and values are shared. A Bitmap
     * becomes a mutable copy. Any other class is created through its no-argument constructor and
     * has its own declared, non-final, non-null fields copied recursively; fields inherited from
     * superclasses are not touched. A reflective failure is logged and null is returned.
     */
    public static Object deepCopy(Object source) {
        if (source == null) {
            return null;
        }
        Class<?> cls = source.getClass();
        if (cls.isPrimitive() || cls.equals(String.class) || ((cls.getSuperclass() != null && cls.getSuperclass().equals(Number.class)) || cls.equals(Boolean.class))) {
            return source;
        }
        if (cls.isArray()) {
            Class<?> componentType = cls.getComponentType();
            Object arrayCopy = Array.newInstance(componentType, Array.getLength(source));
            for (int i = 0; i < Array.getLength(source); i++) {
                // Primitive components are copied by value; object components are deep-copied and
                // cast back to the array's component type.
                Array.set(arrayCopy, i, componentType.isPrimitive() ? Array.get(source, i) : componentType.cast(deepCopy(Array.get(source, i))));
            }
            return arrayCopy;
        }
        if (source instanceof ArrayList) {
            ArrayList arrayList = (ArrayList) source;
            ArrayList arrayListCopy = new ArrayList();
            for (int i = 0; i < arrayList.size(); i++) {
                arrayListCopy.add(deepCopy(arrayList.get(i)));
            }
            return arrayListCopy;
        }
        if (source instanceof List) {
            List list = (List) source;
            ArrayList listCopy = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                listCopy.add(deepCopy(list.get(i)));
            }
            return listCopy;
        }
        if (source instanceof HashMap) {
            return ((HashMap) source).clone();
        }
        if (cls.equals(Bitmap.class)) {
            return ((Bitmap) source).copy(((Bitmap) source).getConfig(), true);
        }
        try {
            Object copy = source.getClass().newInstance();
            Field[] declaredFields = source.getClass().getDeclaredFields();
            int length = declaredFields.length;
            for (int i = 0; i < length; i++) {
                Field field = declaredFields[i];
                field.setAccessible(true);
                if (field.get(source) != null && !Modifier.isFinal(field.getModifiers())) {
                    field.set(copy, deepCopy(field.get(source)));
                }
            }
            return copy;
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * Copies fields between objects of possibly different classes, matched by field name.
     */
    public static final class ObjectFieldCopier {
        /**
         * Walks from the runtime class up to, but not including, Object, keeping non-static
         * fields. Because subclasses are visited first, a field that shadows a superclass field of
         * the same name wins.
         */
        private static Map<String, Field> getFieldMap(Object object) {
            Objects.requireNonNull(object);
            Map<String, Field> fieldMap = new TreeMap<>();
            for (Class<?> cls = object.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !fieldMap.containsKey(field.getName())) {
                        fieldMap.put(field.getName(), field);
                    }
                }
            }
            return fieldMap;
        }

        /**
         * The retainAll call on the key-set view removes entries from the source map, leaving only
         * names present on both sides. A field is copied only when the target's type accepts the
         * source's type, so primitive types must match exactly, and final target fields are
         * skipped. References are copied as they are, so mutable values end up shared between
         * source and target.
         */
        public static void copyMatchingFields(Object source, Object target) {
            Map<String, Field> sourceFields = getFieldMap(source);
            Map<String, Field> targetFields = getFieldMap(target);
            sourceFields.keySet().retainAll(targetFields.keySet());
            for (Map.Entry<String, Field> entry : sourceFields.entrySet()) {
                String key = entry.getKey();
                Field sourceField = entry.getValue();
                Field targetField = targetFields.get(key);
                if (targetField.getType().isAssignableFrom(sourceField.getType())) {
                    sourceField.setAccessible(true);
                    if (!Modifier.isFinal(targetField.getModifiers())) {
                        targetField.setAccessible(true);
                        try {
                            targetField.set(target, sourceField.get(source));
                        } catch (IllegalAccessException ignored) {
                            throw new IllegalStateException("Can't access field!");
                        }
                    }
                }
            }
        }
    }

    /**
     * With no arguments the result is Float.MAX_VALUE, and a NaN argument makes the result NaN.
     */
    public static float minOf(float... values) {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            min = Math.min(values[i], min);
        }
        return min;
    }

    /**
     * Delegates to SerializationUtil instead of the reflective deepCopy in this class.
     */
    public static Object copyObject(Object source) {
        return SerializationUtil.deepCopy(source);
    }

    /**
     * The custom transition is applied only when the context is an Activity, because only an
     * Activity can override its pending transition.
     */
    public static void openFaq(final Context context) {
        context.startActivity(new Intent(context, FAQListActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }

    /**
     * Scales by densityDpi over the baseline of 160; at 480 dpi, 10 dp becomes 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * If no app accepts the view intent, or starting it throws for any other reason, the URL opens
     * in the in-app WebViewActivity instead.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception ignored) {
            WebViewActivity.open(context, url);
        }
    }

    public static String linkifyText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Pattern.compile("[\\S&&[^@]]+@([\\S&&[^.@]]+)(\\.[\\S&&[^@]]+)").matcher(Pattern.compile("(?<!http[s]?://)(www\\.+)([\\S&&[^.@]]+)(\\.[\\S&&[^@]]+)").matcher(Pattern.compile("(http[s]?)://(www\\.)?([\\S&&[^.@]]+)(\\.[\\S&&[^@]]+)").matcher(text).replaceAll("<a href=\"$0\" target=\"_blank\">$0</a>")).replaceAll("<a href=\"http://$0\" target=\"_blank\">$0</a>")).replaceAll("<a href=\"mailto:$0\">$0</a>");
    }

    /**
     * Creates a new main-looper Handler on every call, so the runnable runs on the UI thread after
     * the delay wherever it was posted from.
     */
    public static void postDelayedOnMain(Runnable runnable, int delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Copies the declared, non-final, non-null fields of the source's runtime class into the
     * target, choosing by declared field type. Lists are rebuilt as ArrayLists of deep copies,
     * HashMaps are cloned, Bitmaps are copied as mutable, and simple values are assigned. A field
     * that points at the source itself is pointed at the target, and everything else goes through
     * deepCopy. Any exception is logged and stops the loop, so later fields keep their old values.
     */
    public static <T> void copyFields(T source, T target) {
        try {
            for (Field field : source.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(source) != null && !Modifier.isFinal(field.getModifiers())) {
                    Class<?> type = field.getType();
                    if (type.equals(List.class)) {
                        List list = (List) field.get(source);
                        ArrayList listCopy = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            listCopy.add(deepCopy(list.get(i)));
                        }
                        field.set(target, listCopy);
                    } else if (type.equals(HashMap.class)) {
                        field.set(target, ((HashMap) field.get(source)).clone());
                    } else if (type.equals(Bitmap.class)) {
                        Bitmap bitmap = (Bitmap) field.get(source);
                        if (bitmap != null) {
                            field.set(target, bitmap.copy(bitmap.getConfig(), true));
                        }
                    } else if (type.isPrimitive() || type.equals(String.class) || ((type.getSuperclass() != null && type.getSuperclass().equals(Number.class)) || type.equals(Boolean.class))) {
                        field.set(target, field.get(source));
                    } else if (field.get(source) == source) {
                        field.set(target, target);
                    } else {
                        field.set(target, deepCopy(field.get(source)));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * On the main thread the runnable runs at once, whatever wait says. From any other thread it
     * is posted to the main looper; with wait false the call returns immediately.
     */
    public static void runOnMainThread(Runnable runnable, boolean wait) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        final AtomicBoolean done = new AtomicBoolean(false);
        handler.post(() -> runAndSetFlag(runnable, done));
        if (wait) {
            // Poll until the posted runnable has finished on the main thread.
            while (!done.get()) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * The bitmap is sized to the measured text bounds, and drawing at minus left and minus top
     * moves the glyphs' top-left corner to the origin. ALPHA_8 keeps only the coverage mask, with
     * no color. Text that measures to zero width or height cannot produce a bitmap.
     */
    public static Bitmap createTextBitmap(Context context, String text, int textSize, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(dpToPx(textSize, context));
        paint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ALPHA_8);
        new Canvas(bitmap).drawText(text, -rect.left, -rect.top, paint);
        return bitmap;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and decodes the result as UTF-8. The
     * stream is left open for the caller to close.
     */
    public static String readStreamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return byteArrayOutputStream.toString("UTF-8");
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds the typeface from a font file and passes it to createTextBitmap.
     */
    public static Bitmap createTextBitmapFromFile(Context context, String text, int textSize, File fontFile) {
        return createTextBitmap(context, text, textSize, Typeface.createFromFile(fontFile));
    }

    /**
     * Replaces complete tags, and tag fragments that run up to a newline, with spaces.
     * replaceFirst then replaces everything up to the first remaining closing bracket, which
     * covers a tag cut off at the start. The nbsp and amp entities both become spaces.
     */
    public static String stripHtml(String html) {
        return html.replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " ");
    }

    /**
     * Builds the typeface from an app asset and passes it to createTextBitmap.
     */
    public static Bitmap createTextBitmapFromAsset(Context context, String text, int textSize, String assetPath) {
        return createTextBitmap(context, text, textSize, Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    /**
     * Starts the lookup without a leading plus; getContactPhotoInternal retries with one if
     * nothing matches.
     */
    public static Bitmap getContactPhoto(Context context, String phoneNumber) {
        return getContactPhotoInternal(context, phoneNumber, false);
    }

    /**
     * Maps each column by its cursor type to a JSON value: null, long, double, string, or a blob
     * as unwrapped Base64 text. The cursor stays on its current row and is not moved or closed.
     */
    public static JSONObject cursorToJson(Cursor cursor) {
        int columnCount = cursor.getColumnCount();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i);
            if (columnName != null) {
                try {
                    int type = cursor.getType(i);
                    if (type == 0) {
                        // org.json removes the mapping when given null, so null columns are left
                        // out of the object.
                        jsonObject.put(columnName, null);
                    } else if (type == 1) {
                        jsonObject.put(columnName, cursor.getLong(i));
                    } else if (type == 2) {
                        jsonObject.put(columnName, cursor.getDouble(i));
                    } else if (type == 3) {
                        jsonObject.put(columnName, cursor.getString(i));
                    } else if (type == 4) {
                        jsonObject.put(columnName, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * Keeps only digits and dots, so "(12) 345-67" is looked up as "1234567". When no contact
     * matches, it recurses once with withPlus true to try "+1234567"; the second miss returns
     * null. If several rows match, the id from the last row is used.
     */
    private static Bitmap getContactPhotoInternal(Context context, String phoneNumber, boolean withPlus) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        String number = phoneNumber.replaceAll("[^\\d.]", "");
        if (withPlus) {
            number = "+" + number;
        }
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{"display_name", "_id"}, null, null, null);
        String contactId = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
        }
        if (contactId == null && !withPlus) {
            return getContactPhotoInternal(context, phoneNumber, true);
        }
        if (contactId == null) {
            return null;
        }
        Bitmap photo = null;
        try {
            // A contact without a photo yields a null stream and so a null result; an IO error is
            // printed and the photo decoded so far, possibly null, is returned.
            InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId).longValue()));
            if (photoStream != null) {
                photo = BitmapFactory.decodeStream(photoStream);
                photoStream.close();
            }
            return photo;
        } catch (IOException e) {
            e.printStackTrace();
            return photo;
        }
    }

    /**
     * An svg extension routes the URL to loadSvgBitmap; all other images load through Picasso's
     * synchronous get, which blocks and must not run on the main thread.
     */
    public static Bitmap loadImage(String url) {
        try {
            String fileExtension = getFileExtension(Uri.parse(url));
            if (fileExtension != null && fileExtension.equalsIgnoreCase("svg")) {
                return loadSvgBitmap(url);
            }
            return Picasso.get().load(url).get();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void downloadToFile(Context context, String url, File file) {
        downloadToFileCancelable(context, url, file, null);
    }

    public static void downloadToFileCancelable(Context context, String url, File file, CancellationSignal cancellationSignal) {
        try {
            if (url.contains("http://")) {
                url = url.replace("http://", "https://");
            }
            InputStream responseStream = App.getHttpClient(context).newCall(new Request.Builder().url(url).build()).execute().body().byteStream();
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(responseStream);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1 || (cancellationSignal != null && cancellationSignal.isCanceled())) {
                    break;
                } else {
                    fileOutputStream.write(buffer, 0, read);
                }
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Shows the shared action toast with the FAQ message; its button opens the FAQ screen.
     */
    public static void showFaqToast(final Activity activity) {
        showActionToast(activity, activity.getString(StringRes.faqToastMessage), activity.getString(StringRes.faqButton), new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SmsShareUtils.openFaq(activity);
            }
        });
    }

    /**
     * A document width of -1 means the SVG declares no intrinsic size, so no bitmap is made.
     * Otherwise the bitmap size is rounded up to whole pixels, for example 10.2 by 4.0 gives 11 by
     * 4.
     */
    private static Bitmap loadSvgBitmap(String url) {
        try {
            InputStream responseStream = App.getHttpClient(App.getAppContext()).newCall(new Request.Builder().url(url).build()).execute().body().byteStream();
            SVG svg = SVG.getFromInputStream(responseStream);
            if (svg.getDocumentWidth() == -1.0f) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(svg.getDocumentWidth()), (int) Math.ceil(svg.getDocumentHeight()), Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            responseStream.close();
            return bitmap;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Like showFaqToast, but with a caller-chosen message resource.
     */
    public static void showToastWithFaqButton(final Activity activity, int messageRes) {
        showActionToast(activity, activity.getString(messageRes), activity.getString(StringRes.faqButton), new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SmsShareUtils.openFaq(activity);
            }
        });
    }

    /**
     * Builds a fresh client from the app's builder. A non-null progress listener adds a network
     * interceptor that wraps every response body in ProgressResponseBody. Without a cancel signal
     * the call runs synchronously. With one, a listener cancels the call, the call is enqueued
     * through BlockingCall.runBlocking, and the response the callback delivers is returned. The
     * listener is removed on both the success and the exception paths.
     */
    public static Response executeHttpRequest(Context context, String url, final ProgressListener progressListener, final CancelSignal cancelSignal) {
        try {
            OkHttpClient.Builder clientBuilder = App.createHttpClientBuilder(context);
            if (progressListener != null) {
                clientBuilder.addNetworkInterceptor(new Interceptor() {
                    @Override // okhttp3.Interceptor
                    @NonNull
                    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), progressListener)).build();
                    }
                });
            }
            final Call call = clientBuilder.build().newCall(new Request.Builder().url(url).build());
            if (cancelSignal != null) {
                final CancelSignal.CancelListener cancelListener = new CancelSignal.CancelListener() {
                    @Override
                    public void onCancel() {
                        call.cancel();
                    }
                };
                cancelSignal.addListener(cancelListener);
                try {
                    Response response = (Response) BlockingCall.runBlocking(new BlockingCall.AsyncTask2() {
                        @Override // com.weltenix.smsshare2.util.BlockingCall.AsyncTask2
                        void execute() {
                            // The callback hands its outcome to deliverResult or deliverError,
                            // which decide what runBlocking returns or throws.
                            call.enqueue(new Callback() {
                                @Override // okhttp3.Callback
                                public void onFailure(Call failedCall, IOException exception) {
                                    if (cancelSignal.isCancelled()) {
                                        deliverResult(null);
                                    }
                                    deliverError(exception);
                                }

                                @Override // okhttp3.Callback
                                public void onResponse(Call finishedCall, Response result) {
                                    deliverResult(result);
                                }
                            });
                        }
                    });
                    cancelSignal.removeListener(cancelListener);
                    if (response != null) {
                        return response;
                    }
                    return null;
                } catch (Exception e) {
                    cancelSignal.removeListener(cancelListener);
                    throw e;
                }
            }
            return call.execute();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Shows a button toast for 4500 ms with theme colors and white text; a click on the button is
     * passed to the given listener with no token.
     */
    public static void showActionToast(Activity activity, String message, String buttonText, final View.OnClickListener onClickListener) {
        SuperActivityToast superActivityToast = new SuperActivityToast(activity, 2);
        superActivityToast.setDuration(4500);
        superActivityToast.setText(message);
        superActivityToast.setColor(ContextCompat.getColor(activity, ColorRes.toastBackground));
        superActivityToast.setTextColor(-1);
        superActivityToast.setButtonTextColor(ContextCompat.getColor(activity, ColorRes.toastButtonText));
        superActivityToast.setButtonText(buttonText);
        superActivityToast.setOnButtonClickListener("tag", null, new SuperActivityToast.OnButtonClickListener() {
            @Override
            public void onClick(View view, Parcelable token) {
                onClickListener.onClick(view);
            }
        });
        superActivityToast.show();
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise first.equals decides.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * The view is focused before showSoftInput, so the keyboard has a target.
     */
    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(view, 1);
    }

    public static String formatDate(Date date, String pattern) {
        return DateFormat.format(pattern, date).toString();
    }

    /**
     * Starts the splash screen with the given intent flag and finishes the calling activity when
     * the context is one.
     */
    public static void restartToSplash(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(268435456);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Formats with the user's preferred date pattern in the default locale.
     */
    public static String formatDateWithPreference(Date date) {
        return new SimpleDateFormat(PreferencesHelper.getInstance().dateFormat).format(date);
    }

    /**
     * Writes into a subdirectory of the app's internal files directory. mkdir creates only the
     * last level, so a nested dirName needs its parents to exist. FileWriter replaces any existing
     * file with this name.
     */
    public static File writeTextFile(Context context, String fileName, String dirName, String content) {
        try {
            File dir = new File(context.getFilesDir(), dirName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, fileName);
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(content);
            fileWriter.flush();
            fileWriter.close();
            return file;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Picks the time pattern from the 24-hour and seconds settings and, if requested, puts the
     * preferred date pattern in front with a space. With 24-hour time, no seconds and date pattern
     * dd.MM.yyyy, the pattern becomes "dd.MM.yyyy H:mm".
     */
    public static String formatDateTime(Date date, boolean withDate) {
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        String pattern = preferencesHelper.use24Format ? preferencesHelper.showSeconds ? "H:mm:ss" : "H:mm" : preferencesHelper.showSeconds ? "h:mm:ss a" : "h:mm a";
        if (withDate) {
            pattern = preferencesHelper.dateFormat + " " + pattern;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Takes the locale's date pattern in the style shown and formats the date with it.
     */
    public static String formatLocalDate(Date date) {
        String localizedPattern = ((SimpleDateFormat) java.text.DateFormat.getDateInstance(3)).toLocalizedPattern();
        return new SimpleDateFormat(localizedPattern).format(date);
    }

    /**
     * Formats with the current PreferencesHelper settings.
     */
    public static String formatDateTimeDefault(Date date) {
        return formatDateAndTime(date, PreferencesHelper.getInstance());
    }

    /**
     * Joins the locale's date pattern with a 24-hour or 12-hour time pattern chosen by
     * use24Format; seconds are never shown here.
     */
    public static String formatDateAndTime(Date date, PreferencesHelper preferencesHelper) {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance(3);
        StringBuilder sb = new StringBuilder();
        sb.append(simpleDateFormat.toLocalizedPattern());
        sb.append(preferencesHelper.use24Format ? " H:mm" : " h:mm a");
        return new SimpleDateFormat(sb.toString()).format(date);
    }

    /**
     * Reads the whole asset into one array sized from available() and returns it as Base64 text;
     * errors are rethrown unchecked.
     */
    public static String readAssetAsBase64(Context context, String assetPath) {
        try {
            InputStream inputStream = context.getAssets().open(assetPath);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            return android.util.Base64.encodeToString(bytes, 2);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Values below min give min and values above max give max; clamp(15, 0, 10) is 10.
     */
    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Rounds to the nearest multiple, with exact halves rounding up: with multiple 5, 7 leaves
     * remainder 2 and gives 5, while 8 leaves remainder 3 and gives 10.
     */
    public static double roundToMultiple(double num, double multiple) {
        double rem = num % multiple;
        if(rem == 0) return num;
        return rem < multiple / 2
                ? num - rem     // rounding down
                : num + (multiple - rem);   // rounding up
    }

    /**
     * Java's remainder keeps the sign of num, so a negative remainder is shifted up by one
     * multiple first. With -7 and 5, the remainder -2 becomes 3, giving -7 + 5 - 3 = -5. With 7
     * and 5, the result is 10.
     */
    public static double ceilToMultiple(double num, double multiple) {
        double number = num % multiple;
        if(number < 0) number += multiple;
        if(number == 0) return num;
        return num + multiple - number;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The declared return value is never produced; it lets callers write throw
        // sneakyThrow(th), so the compiler treats that path as ending.
        throw (T) throwable;
    }

    /**
     * bytesRead is cumulative, contentLength is whatever the wrapped body reports (OkHttp uses -1
     * when it is unknown), and done is true on the read that reaches the end of the stream.
     */
    interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Passes length and type through from the wrapped body and routes reads through a counting
     * source.
     */
    private static class ProgressResponseBody extends ResponseBody {
        /**
         * Built lazily on the first call to source() and reused after that, so every reader shares
         * one counting stream and one running total.
         */
        private BufferedSource bufferedSource;
        private final ResponseBody body;
        private final ProgressListener listener;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.body = responseBody;
            this.listener = progressListener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0;

                @Override // okio.ForwardingSource, okio.Source
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    totalBytesRead += bytesRead != -1L ? bytesRead : 0L;
                    ProgressResponseBody.this.listener.onProgress(totalBytesRead, ProgressResponseBody.this.body.contentLength(), bytesRead == -1L);
                    return bytesRead;
                }
            };
        }

        @Override // okhttp3.ResponseBody
        public long contentLength() {
            return this.body.contentLength();
        }

        @Override // okhttp3.ResponseBody
        public MediaType contentType() {
            return this.body.contentType();
        }

        @Override // okhttp3.ResponseBody
        @NonNull
        public BufferedSource source() {
            if (this.bufferedSource == null) {
                this.bufferedSource = Okio.buffer(wrapSource(this.body.source()));
            }
            return this.bufferedSource;
        }
    }
}
