/*
 * Routes log messages to Firebase Crashlytics and, when logging is switched on, to an SLF4J
 * logger, prefixing each message with the file, method and line found on the call stack. Every
 * public log method first builds that prefix with getCallerLocation and always writes a
 * Crashlytics breadcrumb. It then checks isLoggingEnabled, which rereads the user setting and a
 * remote config flag on each call, before writing to the SLF4J logger named by getLogTag. Errors
 * are also recorded as Crashlytics non-fatal exceptions, and cursorToString turns one Cursor row
 * into a JSON string.
 */
package com.weltenix.smsshare2.util;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.weltenix.smsshare2.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsManager;

public class AppLog {

    /**
     * Reads only the row the cursor is currently on, so the caller must position it first, for
     * example with moveToFirst. Columns whose name is null are skipped, and a later column with
     * the same name overwrites an earlier one.
     */
    private static JSONObject cursorToJson(Cursor cursor) {

        int count = cursor.getColumnCount();
        JSONObject jsonObject = new JSONObject();

        for (int i = 0; i < count; i++) {

            String key = cursor.getColumnName(i);
            if (key == null) continue;

            try {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        // org.json removes the key when the value is null, so null columns are
                        // absent from the output rather than written as JSON null.
                        jsonObject.put(key, null);
                        break;

                    case Cursor.FIELD_TYPE_INTEGER:
                        jsonObject.put(key, cursor.getLong(i));
                        break;

                    case Cursor.FIELD_TYPE_STRING:
                        jsonObject.put(key, cursor.getString(i));
                        break;

                    case Cursor.FIELD_TYPE_BLOB:
                        // Blobs become single-line Base64 text, so the JSON string has no embedded
                        // line breaks.
                        jsonObject.put(key, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                        break;

                    case Cursor.FIELD_TYPE_FLOAT:
                        // A JSONException from put, which org.json raises for NaN or infinite
                        // doubles, only skips that column and the loop goes on.
                        jsonObject.put(key, cursor.getDouble(i));
                        break;
                }
            } catch (JSONException ignored) {
            }

        }

        return jsonObject;
    }

    public static void logError (String message) {
        logErrorDetails(message, null);
    }

    /**
     * Message and throwable may each be null. A null message is concatenated as the text "null" in
     * the Crashlytics breadcrumb, so logException produces a line such as "Foo:bar:12 null".
     */
    public static void logErrorDetails (String message, Throwable throwable) {
        String callerLocation = AppLog.getCallerLocation();
        FirebaseCrashlytics.getInstance().log(callerLocation+message);
        if (isLoggingEnabled()) {
            Logger logger = LoggerFactory.getLogger(AppLog.getLogTag());
            if (throwable!=null) {
                // With only a throwable, the location alone is used as the local log text, so no
                // "null" suffix appears there.
                if (TextUtils.isEmpty(message)) {
                    logger.error(callerLocation, throwable);
                } else
                    logger.error(callerLocation+message, throwable);
            }
            else logger.error(callerLocation+message);
        }
        // Recording happens whether or not local logging is on, so every call produces one
        // non-fatal Crashlytics report.
        if (throwable!=null) {
            //add a plain jane exception on top
            if (!TextUtils.isEmpty(message)) {
                // Wrapping makes the message the top-level exception text and keeps the original
                // throwable as its cause.
                Exception ex = new Exception(message, throwable);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } else {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        } else {
            // Without a throwable, a new Exception is created here, so its stack trace starts
            // inside this method rather than at the caller.
            Exception ex = new Exception(message);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public static void logException (Throwable throwable) {
        logErrorDetails(null, throwable);
    }

    /**
     * Takes the text after the last dot of the package name, so com.weltenix.smsshare2 gives
     * smsshare2. A name without dots is returned whole.
     */
    public static String getAppShortName () {
        String packageName = App.getAppContext().getPackageName();
        String shortName;
        if (packageName.contains(".")) {
            shortName = packageName.substring(packageName.lastIndexOf(".") + 1);
        } else shortName = packageName;
        return shortName;
    }

    public static String cursorToString (Cursor cursor) {
        JSONObject jo = cursorToJson(cursor);
        return jo.toString();
    }

    @NotNull
    public static String getCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The trace begins with the stack-capture frames and then the chain of AppLog frames. The
        // first loop advances to the first AppLog frame, and the second moves past the last
        // consecutive one, leaving i on the first frame outside AppLog.
        int i=0;
        while (stackTrace.length>i && !stackTrace[i].getClassName().equals(AppLog.class.getName())) i++;
        while (stackTrace.length>i && stackTrace[i].getClassName().equals(AppLog.class.getName())) i++;
        // This extra step moves one frame further up, so the reported location is the frame after
        // the first non-AppLog frame.
        i++;
        String location = "";
        // If the stack is too short, the empty string is returned and messages get no prefix.
        if (stackTrace.length>i) {
            StackTraceElement callerTrace = stackTrace[i];
            // Produces text such as "MainActivity:onCreate:42 ", whose trailing space separates it
            // from the message appended by the log methods.
            location = FileUtils2.getFileNameWithoutExtension (callerTrace.getFileName()) + ":" + callerTrace.getMethodName() + ":" + callerTrace.getLineNumber() + " ";
        }
        return location;
    }

    @NotNull
    public static String getLogTag () {
        // The app short name, a colon and App.crashlyticsId together form the SLF4J logger name
        // used by every log method here.
        return AppLog.getAppShortName()+":"+App.crashlyticsId;
    }

    public static void logInfo (String message) {
        logInfoForced(message, false);
    }

    /**
     * A null bundle falls back to a plain info line. Otherwise the entries are rendered as
     * {key:value,key:value,} using each value's string form, with a trailing comma before the
     * closing brace.
     */
    public static void logBundle(String message, Bundle bundle) {
        if (bundle==null) {
            logInfo(message);
        } else {
            String fileName = getCallerLocation();
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (String key : bundle.keySet()) {
                sb.append(key).append(":").append(bundle.get(key)).append(",");
            }
            sb.append("}");
            String json = sb.toString();
            // Crashlytics receives the message and the entries as one line, while the local logger
            // gets them as two separate info lines.
            FirebaseCrashlytics.getInstance().log(fileName + message + " " + json);
            if (isLoggingEnabled()) {
                Logger l = LoggerFactory.getLogger(AppLog.getLogTag());
                l.info(fileName + message);
                l.info(json);
            }
        }
    }

    /**
     * forced bypasses isLoggingEnabled for the local logger only; the Crashlytics breadcrumb is
     * written either way.
     */
    public static void logInfoForced (String message, boolean forced) {
        String fileName = getCallerLocation();
        FirebaseCrashlytics.getInstance().log(fileName + message);
        if (isLoggingEnabled() || forced) LoggerFactory.getLogger(getLogTag()).info(fileName + message);
    }

    public static boolean isLoggingEnabled () {
        // The sendLogs setting counts only once SettingsManager has an instance, and the remote
        // config flag is_logging_on turns logging on even when that setting is off.
        return (SettingsManager.getInstance() !=null && SettingsManager.getInstance().sendLogs) || App.getRemoteConfig().getBoolean("is_logging_on");
    }

    public static void logWarning(String message) {
        String fileName = getCallerLocation();
        FirebaseCrashlytics.getInstance().log(fileName + message);
        if (isLoggingEnabled()) LoggerFactory.getLogger(getLogTag()).warn(fileName + message);
    }
}
