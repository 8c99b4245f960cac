/*
 * Exports SharedPreferences to XML and imports them back. writeXml writes a preferences root with
 * one element per entry, named by the value's simple class name, carrying a name attribute and the
 * value's text. readXml walks the parser events and turns Boolean, Float, Integer, Long and String
 * elements back into typed editor puts, then commits. The Uri variants open streams through the
 * ContentResolver. The async variants run them on a new single-thread executor and post the
 * outcome to the context's main executor. Every failure surfaces as the original throwable,
 * checked or not, through rethrowUnchecked.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Xml;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PreferencesXml {
    /**
     * These match what writeXml produces with getClass().getSimpleName() on boxed values, so an
     * int preference is written as an Integer element whose text is, say, 5.
     */
    private static final String booleanTypeName = Boolean.class.getSimpleName();
    private static final String floatTypeName = Float.class.getSimpleName();
    private static final String intTypeName = Integer.class.getSimpleName();
    private static final String longTypeName = Long.class.getSimpleName();
    private static final String stringTypeName = String.class.getSimpleName();

    /**
     * The async variants invoke this on the main executor; passing a null callback is allowed and
     * simply skips notification.
     */
    public interface ResultCallback {
        /** Will be called on success only */
        void onSuccess();
        /** Will be called on error */
        void onError(Exception e);
    }

    /**
     * Keys in filterKeys are left out, and null means export everything. Entries with null values
     * are skipped. The stream is not closed here, so the caller owns it.
     */
    public static void writeXml(SharedPreferences preferences, OutputStream out, Set<String> filterKeys) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            String namespace = "";
            // Indents the output so the exported file is readable by hand.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(namespace, "preferences");

            Map<String, ?> map = preferences.getAll();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                if (filterKeys != null && filterKeys.contains(key)) continue;
                Object value = entry.getValue();
                if (value == null) continue;

                String type = value.getClass().getSimpleName();
                String valueString = value.toString();

                serializer.startTag(namespace, type);
                serializer.attribute(namespace, "name", key);
                serializer.text(valueString);
                serializer.endTag(namespace, type);
            }

            serializer.endTag(namespace, "preferences");
            serializer.endDocument();
        } catch (Throwable e) {
            // rethrowUnchecked itself throws, so this throw only satisfies the compiler's flow
            // analysis.
            throw rethrowUnchecked(e);
        }
    }

    public static void exportToUri(Context context, SharedPreferences preferences, Uri contentUri, Set<String> filterKeys) {
        try {
            OutputStream out = context.getContentResolver().openOutputStream(contentUri);
            writeXml(preferences, out, filterKeys);
            out.close();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public static void exportToUriAsync(Context context, SharedPreferences preferences, Uri contentUri, Set<String> filterKeys, ResultCallback callback) {
        // Each call creates its own worker thread and returns at once; the result arrives only
        // through the callback.
        Executor executor = Executors.newSingleThreadScheduledExecutor();
        Executor handler = ContextCompat.getMainExecutor(context);
        executor.execute(() -> exportInBackground(context, preferences, contentUri, filterKeys, handler, callback));
    }

    /**
     * All values go into one editor that is committed at the end. A parse or type error therefore
     * throws before commit and stores nothing. Keys absent from the document keep their current
     * values, since nothing is cleared. The return value is the result of commit.
     */
    public static boolean readXml(SharedPreferences preferences, InputStream in) {
        try {
            SharedPreferences.Editor editor = preferences.edit();

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            int eventType = parser.getEventType();
            String type = null;
            String key = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    type = parser.getName();
                    // The element name and its name attribute are remembered until the matching
                    // END_TAG, so the following TEXT event knows how to store its value.
                    key = parser.getAttributeValue("", "name");
                    break;
                case XmlPullParser.TEXT:
                    // Text after an end tag (type null) is ignored. Indentation whitespace inside
                    // the root arrives with type "preferences" and is skipped by the last branch.
                    // Any other element name aborts the import.
                    if (type != null) {
                        String value = parser.getText();

                        if (booleanTypeName.equals(type)) editor.putBoolean(key, Boolean.parseBoolean(value));
                        else if (floatTypeName.equals(type)) editor.putFloat(key, Float.parseFloat(value));
                        else if (intTypeName.equals(type)) editor.putInt(key, Integer.parseInt(value));
                        else if (longTypeName.equals(type)) editor.putLong(key, Long.parseLong(value));
                        else if (stringTypeName.equals(type)) editor.putString(key, value);
                        else if (!"preferences".equals(type)) throw new Exception("Unkown type " + type);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Clearing the type keeps whitespace between elements from being stored under
                    // the previous key.
                    type = null;
                    break;
                }
                eventType = parser.next();
            }

            return editor.commit();
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public static boolean importFromUri(Context context, SharedPreferences preferences, Uri contentUri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
            return readXml(preferences, inputStream);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public static void importFromUriAsync(Context context, SharedPreferences preferences, Uri contentUri, ResultCallback callback) {
        Executor executor = Executors.newSingleThreadScheduledExecutor();
        Executor handler = ContextCompat.getMainExecutor(context);
        executor.execute(() -> importInBackground(context, preferences, contentUri, handler, callback));
    }

    private static void notifyExportSuccess(ResultCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    private static void notifyExportError(ResultCallback callback, Exception e) {
        if (callback != null) callback.onError(e);
    }

    /**
     * Runs on the worker thread. Exceptions, including checked ones passed through
     * rethrowUnchecked, are reported through the callback, while Errors are not caught here.
     */
    private static void exportInBackground(Context context, SharedPreferences preferences, Uri uri, Set filterKeys, Executor executor, final ResultCallback mCallback) {
        try {
            exportToUri(context, preferences, uri, filterKeys);
            executor.execute(() -> notifyExportSuccess(mCallback));
        } catch (Exception error) {
            executor.execute(() -> notifyExportError(mCallback, error));
        }
    }

    private static void notifyImportSuccess(ResultCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    private static void notifyImportError(ResultCallback callback, Exception e) {
        if (callback != null) callback.onError(e);
    }

    /**
     * Same flow as exportInBackground, but for import; the boolean from the commit is not passed
     * to the callback.
     */
    private static void importInBackground(Context context, SharedPreferences preferences, Uri uri, Executor executor, final ResultCallback callback) {
        try {
            importFromUri(context, preferences, uri);
            executor.execute(() -> notifyImportSuccess(callback));
        } catch (Exception error) {
            executor.execute(() -> notifyImportError(callback, error));
        }
    }

    /** Rethrows the given throwable as it is, without wrapping checked exceptions. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
        // Because T is inferred as RuntimeException at the call sites, callers need not declare
        // checked exceptions.
        throw (T) thrown;
    }
}
