/*
 * Shared state for preference classes: a context, the SharedPreferences store, its editor and a
 * static PreferencesHelper instance.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesBase {
    protected static PreferencesHelper instance;
    protected Context mContext;
    protected SharedPreferences.Editor mEditor;
    protected SharedPreferences mSharedPreferences;
}
