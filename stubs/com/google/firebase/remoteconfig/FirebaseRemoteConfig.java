/*
 * Stand-in for com.google.firebase:firebase-config (FirebaseRemoteConfig), which no registry
 * serves. Defaults come from an XML resource in the remote-config format
 * (<defaultsMap><entry><key/><value/></entry>...</defaultsMap>), read with Resources.getXml.
 * fetchAndActivate completes at once: there is no remote-config server, so the active values are
 * the defaults. getInstance takes no context: the resources are the running application's.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves only the defaults resource: setDefaultsAsync parses it into defaults, fetchAndActivate
 * copies those into active, and the getters read active, then defaults; unlike Firebase, nothing
 * ever comes from a server.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(ActivityThread.currentApplication());
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Map<String, String> values = readDefaults(resourceId);
            synchronized (this) {
                defaults.clear();
                defaults.putAll(values);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            Log.w(TAG, "defaults resource " + resourceId + " not read", e);
            return Tasks.forException(e);
        }
    }

    /** Activates what was fetched; with no server the fetched values are the defaults. */
    public synchronized Task<Boolean> fetchAndActivate() {
        // True when active differed from defaults, so the first call after new defaults gives true
        // and a repeat call gives false.
        boolean changed = !active.equals(defaults);
        active.clear();
        active.putAll(defaults);
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        // Firebase also reads t and y (in any case) as true; here they give false.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1")
                || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"));
    }

    public String getString(String key) {
        String value = getValue(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = getValue(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private synchronized String getValue(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    private Map<String, String> readDefaults(int resourceId) throws Exception {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } finally {
            parser.close();
        }
        return values;
    }
}
