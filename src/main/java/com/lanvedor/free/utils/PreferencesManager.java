/*
 * Wraps a single private SharedPreferences file behind one process-wide instance. Typed getters
 * return fixed defaults, and each put, remove or clear commits synchronously. A counter stored
 * under KEY_INCREMENT_COUNT supports reset, increment and a threshold check.
 */
package com.lanvedor.free.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    private static final String PREF_NAME = "com.example.app.PREF_NAME";
    private static final String KEY_VALUE = "com.example.app.KEY_VALUE";

    private static PreferencesManager sInstance;

    private final SharedPreferences mPref;

    private PreferencesManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first context passed in decides which preferences file is opened; later contexts are
     * ignored. The lock stops two threads from creating separate instances.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new PreferencesManager(context);

        return sInstance;
    }

    public boolean clear() {
        // commit writes to disk on the calling thread and returns whether the write succeeded.
        return mPref.edit().clear().commit();
    }

    public boolean getBooleanValue(String key) {
        // A missing key reads as false, and getStringValue returns "" for a missing key.
        return mPref.getBoolean(key, false);
    }

    public long getLongValue(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    public String getStringValue(String key) {
        return mPref.getString(key, "");
    }


    public void putStringValue(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    public void putBooleanValue(String key, boolean value) {
        mPref.edit().putBoolean(key, value).commit();
    }

    public void putLongValue(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        mPref.edit().remove(key).commit();
    }

    public void resetCounter() {
        mPref.edit().putInt(Key.KEY_INCREMENT_COUNT, 0).commit();
    }

    public void incrementCount() {
        // A missing counter is read as 0, so the first increment stores 1.
        mPref.edit().putInt(Key.KEY_INCREMENT_COUNT, mPref.getInt(Key.KEY_INCREMENT_COUNT, 0) + 1).commit();
    }

    public boolean isCountReached() {
        // Starting from a reset, this becomes true only after the 101st increment, because the
        // test is strictly greater than 100.
        return mPref.getInt(Key.KEY_INCREMENT_COUNT, 0) > 100;
    }

}
