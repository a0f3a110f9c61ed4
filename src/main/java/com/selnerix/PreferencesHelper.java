package com.selnerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the ones the preference screens use. Keys are
 * given as text or as the id of a string resource holding the key.
 */
public class PreferencesHelper {
    private final Context context;

    private final SharedPreferences preferences;

    @SuppressWarnings("deprecation")
    public PreferencesHelper(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored text, or null when nothing is stored under key.
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String get(int keyResId) {
        return get(context.getString(keyResId));
    }

    public String get(int keyResId, String defaultValue) {
        return get(context.getString(keyResId), defaultValue);
    }

    /**
     * False when nothing is stored under key.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setPreference(int keyResId, String value) {
        setPreference(context.getString(keyResId), value);
    }

    public void setPreferenceBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
