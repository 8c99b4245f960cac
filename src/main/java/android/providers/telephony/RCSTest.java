package android.providers.telephony;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltenix.smsshare2.util.m;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCSTest {

    @SuppressWarnings("FieldCanBeLocal")
    private static final boolean RUN_TEST = true;
    public static final boolean force = false;
    public static final boolean enable_online_switch = false;

    public static final int version = 16;

    public static final String PREF_KEY = "RCSTEST" + version;

    static final Uri[] CONTENT_URIS = {
            Uri.parse("content://rcs/thread"),
            Uri.parse("content://rcs/rcs_message"),
            Uri.parse("content://rcs"),
            Uri.parse("content://com.android.message-rcs.message/message"),
            Uri.parse("content://com.android.message-rcs.conversation"),
            Uri.parse("content://com.android.message-rcs.conversation/threads1"),
            Uri.parse("content://com.android.message-rcs.message"),
            Uri.parse("content://com.lge.ims.rcsim.database.provider.message"),
            Uri.parse("content://im/chat"),
            Uri.parse("content://im/ft"),
            Uri.parse("content://com.lge.ims.rcsim.database.provider.message/file_info"),
            Uri.parse("content://com.sec.ims.android.rcs"),
            Uri.parse("content://vzm-mms"),
            Uri.parse("content://vzm-mms/threads"),
            Uri.parse("content://vzm-mms/conversations"),
            Uri.parse("content://vzm-mms/inbox"),
            Uri.parse("content://vzm-mms/threads"),
            Uri.parse("content://vzm-mms/drm"),
            Uri.parse("content://vzm-mms/part"),
            Uri.parse("content://vzm-mms/part/1"),
            Uri.parse("content://com.samsung.rcs.im/history"),
            Uri.parse("content://com.samsung.rcs.im"),
            Uri.parse("content://com.gsma.services.rcs.provider.history/history"),
            Uri.parse("content://com.gsma.services.rcs.provider. history/history_paramless")
    };


    private static void LogResults(Context context, Uri uri, Logger logger) {
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"*"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                logger.info("Provider found: " + uri.toString());
                do {
                    List<String> strings = new ArrayList<String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            strings.add(cursor.getColumnName(i) + "=" + cursor.getString(i));
                        } catch (Exception e) {
                            strings.add(cursor.getColumnName(i) + "=" + (e.getMessage() == null ? "error" : e.getMessage()));
                        }
                    }
                    logger.info(uri.toString() + " - " + TextUtils.join(",", strings));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                logger.info("provider not found: " + uri);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

    }

    private static boolean didCheck(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY, false);
    }

    private static List<Uri> getProviderList(Context context) {
        List<Uri> ret = new ArrayList<>();

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pi : packages) {
            ProviderInfo[] providers = pi.providers;
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    if (info.authority != null && info.authority.contains("rcs")) {
                        try {
                            Uri uri = Uri.parse(info.authority);
                            ret.add(uri);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Performs a GET request to the given url and returns the response body,
     * or an empty string if the request fails or does not return 200.
     *
     * @param url
     */
    public static String getResponseFromUrl(String url) {
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            if (urlConnection.getResponseCode() == 200) {
                InputStream in_stream = new BufferedInputStream(
                        urlConnection.getInputStream());

                // make string from input stream
                BufferedReader reader;
                reader = new BufferedReader(new InputStreamReader(in_stream));

                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                in_stream.close();
            }
        } catch (MalformedURLException e3) {
            e3.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    private static void setCheck(Context context, boolean check) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(PREF_KEY, check);
        prefsEditor.apply();

    }

    public static void testRCS(Context context) {
        Logger logger = LoggerFactory.getLogger(RCSTest.class);
        if (RUN_TEST) {
            for (Uri u : CONTENT_URIS) {
                LogResults(context, u, logger);
            }
        }
    }

    @SuppressWarnings("unused")
    private static void testRCSAsync(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                testRCS(context);
                return null;
            }
        }.execute();
    }

    public static void testRCSOnce(final Context context) {
        if (force ||
                (m.a(context, Manifest.permission.READ_SMS)
                        && !didCheck(context))) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    getResponseFromUrl("http://app-server.example/switch");
                    testRCS(context);
                    setCheck(context, true);
                    return null;
                }
            }.execute();


        }
    }
}
