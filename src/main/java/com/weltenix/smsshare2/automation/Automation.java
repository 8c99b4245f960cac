/*
 * Stored definition of a scheduled job: its conversations, format and share type, its timing and
 * repeat mode, the device conditions it waits for, where its output goes, and which backup ids
 * each destination already holds. Each automation has its own preferences file named from its
 * random id, created on first use as a copy of the app-wide preferences. saveAndSchedule stores
 * the entity, saves those preferences and passes the job to AutomationScheduler, while
 * saveBackupIds writes back only the backup id map. The two converters turn the destination list
 * and the id map into JSON strings for the database.
 */
package com.weltenix.smsshare2.automation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.FeaturesLoader;
import app.scheduler.AutomationScheduler;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.dialogs.sharedialog.ShareType;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.theming.TableStyle;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Transient;
import io.objectbox.converter.PropertyConverter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class Automation {
	public static final int REPEAT_MODE_NONE = -1;
	public static final int REPEAT_MODE_DAILY = 0;
	public static final int REPEAT_MODE_WEEKLY = 1;
	public static final int REPEAT_MODE_MONTHLY = 2;

	@Id
	public long dbId;

	public String name;
	public int[] days = new int[]{1};
	public int format;
	public int time;
	public boolean waitForWifi = true;
	public boolean doNotRunOnLowBattery = true;
	public boolean onlyWhenCharging;

	public boolean waitForIdle;
	public String[] savePaths;
	public int[] saveTypes;
	public String[] conversationIds = new String[0];
	/**
	 * Used as an ordinal of ShareTypeName; -1 means none has been chosen yet.
	 */
	public int shareType = -1;
	public boolean addMedia = true;
	public boolean isRestorable = true;
	public boolean shouldZip = true;
	public int repeatMode = REPEAT_MODE_NONE;
	public int backupsToKeep;
	public boolean permanentlyDeleteBackups = true;
	@Index
	public String id;
	/**
	 * Cache for getPreferences; the annotation keeps it out of the database.
	 */
	@Transient
	private PreferencesHelper mPref;
	@Convert(converter = SaveLocationsConverter.class, dbType = String.class)
	public List<AutomationDestination> saveLocations;

	/**
	 * Maps a destination key to that destination's backup ids and is stored as one JSON string.
	 */
	@Convert(converter = OldBackupsConverter.class, dbType = String.class)
	public HashMap<Integer, Queue<String>> backupIds = new HashMap<>();
	public String schedulingId = UUID.randomUUID().toString();

	public Automation() {
		// The id is 64 random alphanumeric characters; equals compares only this value, and the
		// cache path and the preferences file name are built from it.
		this.id = SmsShareUtils.randomAlphanumeric(64);
	}

	public String getCachePath(Context context) {
		return new File(context.getCacheDir() + "/automation/" + id).getPath();
	}

	public String getPrefsName() {
		return "AUTO_" + id;
	}

	/**
	 * Loads the preferences file if it exists. Otherwise it copies the app-wide settings and gives
	 * this copy its own cloned data sheet columns and a copied table style, so edits made here do
	 * not change the global objects.
	 */
	public PreferencesHelper getPreferences(Context context) {
		if (mPref == null) {
			mPref = PreferencesHelper.createInstance(context, getPrefsName());

			if (PreferencesHelper.preferenceFileExist(context, getPrefsName()))
				mPref.load();
			else {
				SmsShareUtils.copyFields(PreferencesHelper.getInstance(), mPref);
				if (mPref.dataSheetCols == null || mPref.dataSheetCols.size() == 0) {
					mPref.dataSheetCols = new ArrayList<>();
					for (PreferencesHelper.DataSheetColumn dataSheetColumn : PreferencesHelper.getInstance().dataSheetCols)
						mPref.dataSheetCols.add(dataSheetColumn.clone());
				}
				if (mPref.spreadsheetStyle == null)
					mPref.spreadsheetStyle = (TableStyle) SmsShareUtils.copyObject(PreferencesHelper.getInstance().spreadsheetStyle);
			}
		}

		for (PreferencesHelper.DataSheetColumn sheetColumn : mPref.dataSheetCols)
			;

		return mPref;
	}

	public ShareType getShareType() {
		return FeaturesLoader.getFeatures().getShareTypeAdapter().findShareType(getShareTypeName());
	}

	public ShareTypeName getShareTypeName() {
		// Precondition: shareType holds a valid ordinal, since the default -1 makes the array
		// lookup throw ArrayIndexOutOfBoundsException.
		return ShareTypeName.values()[shareType];
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj instanceof Automation) {
			Automation that = (Automation) obj;
			return this.id.equals(that.id);
		}

		return false;
	}

	/**
	 * Returns true if any destination has a path mode other than 0; saveLocations must be
	 * non-null.
	 */
	public boolean hasCustomSaveLocation() {
		for (AutomationDestination location : saveLocations)
			if (location.pathMode != 0)
				return true;
		return false;
	}

	// Takes over the backup ids already stored for this automation, if any
	public void reloadBackupIds() {
		// If the lookup fails in any way, the in-memory map is left as it is.
		Automation a = null;
		try {
			a = App.boxStore.boxFor(Automation.class).get(dbId);
		} catch (Exception ignored) {
		}
		if (a != null)
			backupIds = a.backupIds;
	}

	/**
	 * Reloads the stored backup ids first, so saving edited settings does not replace ids recorded
	 * by saveBackupIds with an older map. put then assigns dbId for a new entity before the
	 * preferences are saved and the job is scheduled.
	 */
	public synchronized void saveAndSchedule(Context context) {
		reloadBackupIds();
		dbId = App.boxStore.boxFor(Automation.class).put(this);
		getPreferences(context).save(false);
		AutomationScheduler.schedule(context, this);
	}

	/**
	 * Loads the stored copy, gives it this map and puts it back, so every other stored field keeps
	 * its stored value. The entity must already be stored, because a missing row leaves o null.
	 */
	public void saveBackupIds(Context context) {
		synchronized (this) {
			Automation o = App.boxStore.boxFor(Automation.class).get(this.dbId);
			o.backupIds = this.backupIds;
			dbId = App.boxStore.boxFor(Automation.class).put(o);
		}
	}

	public static class SaveLocationsConverter implements PropertyConverter<List<AutomationDestination>, String> {
		@Override
		public String convertToDatabaseValue(List<AutomationDestination> entityProperty) {
			return new Gson().toJson(entityProperty);
		}

		@Override
		public List<AutomationDestination> convertToEntityProperty(String databaseValue) {
			// The TypeToken keeps the element type, so Gson rebuilds AutomationDestination objects
			// instead of generic maps.
			Type type = new TypeToken<List<AutomationDestination>>() {
			}.getType();
			return new Gson().fromJson(databaseValue, type);
		}
	}

	/**
	 * Stores the backup ids of each destination as a JSON object of arrays.
	 */
	public static class OldBackupsConverter implements PropertyConverter<HashMap<Integer, Queue<String>>, String> {
		@Override
		public String convertToDatabaseValue(HashMap<Integer, Queue<String>> entityProperty) {
			JSONObject root = new JSONObject();
			// Each key is the destination's hash code as a string, and each array keeps its queue
			// order.
			for (int format : entityProperty.keySet()) {
				Queue<String> backupIds = entityProperty.get(format);

				Iterator<String> listIterator = backupIds.iterator();
				JSONArray array = new JSONArray();
				while (listIterator.hasNext())
					array.put(listIterator.next());

				try {
					root.put(format + "", array);
				} catch (JSONException e) {
					AppLog.logException(e);
				}
			}
			return root.toString();
		}

		@Override
		public HashMap<Integer, Queue<String>> convertToEntityProperty(String databaseValue) {
			// A null or empty value gives an empty map; on malformed JSON the error is logged and
			// the entries parsed so far are returned.
			HashMap<Integer, Queue<String>> map = new HashMap<>();

			if (!TextUtils.isEmpty(databaseValue)) {
				try {
					JSONObject root = new JSONObject(databaseValue);

					Iterator<String> iterator = root.keys();
					String strType;
					while (iterator.hasNext()) {
						strType = iterator.next();

						JSONArray ids = root.getJSONArray(strType);
						// Example: {"3":["a","b"]} becomes key 3 mapped to a LinkedList holding a
						// then b, in array order.
						Queue<String> list = new LinkedList<>();
						for (int i = 0; i < ids.length(); i++)
							list.add(ids.getString(i));

						map.put(Integer.parseInt(strType), list);
					}
				} catch (JSONException e) {
					AppLog.logException(e);
				}
			}
			return map;
		}
	}
}
