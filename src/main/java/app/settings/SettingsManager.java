/*
 * Holds remotely supplied settings, of which only the sendLogs flag is read. The constructor
 * applies the JSON last cached in default shared preferences under remote_settings, then asks for
 * a fresh copy asynchronously. A successful response is parsed and cached; an error changes
 * nothing. init must run before getInstance, which returns null until then.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.SmsShareUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
	private static SettingsManager instance;
	private final Context context;

	public boolean sendLogs = false;

	public SettingsManager(Context context) {
		this.context = context;
		loadRemoteSettings();
		fetchRemoteSettings();
	}

	public static SettingsManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new SettingsManager(context);
	}

	private void loadRemoteSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.contains("remote_settings")) {
			parseSettings(prefs.getString("remote_settings", null));
		}
	}

	/**
	 * A missing sendLogs key keeps the current value; malformed JSON is reported to crashlytics
	 * and also leaves the value unchanged.
	 */
	private void parseSettings(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (json.has("sendLogs")) {
				sendLogs = json.getBoolean("sendLogs");
			}
		} catch (JSONException e) {
			App.crashlytics.recordException(e);
		}
	}

	private void saveRemoteSettings(String data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("remote_settings", data);
		editor.apply();
	}

	private void fetchRemoteSettings() {
		SmsShareUtils.fetchHtmlAsync("https://settings.example/api/settings/get?userId=" + App.crashlyticsId, new SmsShareUtils.TextLoadCallback() {
			@Override
			public void onSuccess(String text) {
				// The text is cached even if it fails to parse, so the next start parses it again.
				parseSettings(text);
				saveRemoteSettings(text);
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}
}
