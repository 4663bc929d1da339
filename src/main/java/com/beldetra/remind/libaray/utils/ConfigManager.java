/*
 * Wraps the private preferences file "config" in a singleton per application. getInstance keeps
 * one instance while the application context stays the same and builds a new one when it changes.
 * The put methods use apply, so the value is visible to later loads at once while the disk write
 * happens in the background.
 */
package com.beldetra.remind.libaray.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in one private SharedPreferences file. Missing keys read as "", 0 or false.
 */
public class ConfigManager {

    private static final String PREFERENCES_NAME = "config";

    private static ConfigManager sInstance;

    /**
     * Kept only so getInstance can tell whether the stored instance belongs to the current
     * application.
     */
    private Context mAppContext;

    private SharedPreferences mPreferences;

    private ConfigManager(Context appContext) {
        mAppContext = appContext;
        mPreferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as in each Robolectric test) gets a new one.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared by identity, so a caller passing an activity or
        // service of the same application gets the existing instance.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new ConfigManager(appContext);
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        // apply returns without waiting for the disk write and reports no failure; commit would
        // block and return success.
        mPreferences.edit().putString(key, value).apply();
    }

    public String loadString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public long loadLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean loadBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }
}
