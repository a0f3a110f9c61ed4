package com.selnerix.versiondependentvariables;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnerix.ApplicationVersion;
import com.selnerix.PreferencesHelper;

/**
 * Values tied to the app version ("do not show again" for this version) and the count of app
 * starts, kept in the default shared preferences.
 */
public final class VersionDependentVariablesSerialization {
    public static final String NUMBER_OF_APP_STARTS_KEY = "number_of_app_starts";

    /**
     * Reads "versionCode|checked" as Test.setFlagDoNotShowAgain stores it; true only when the
     * stored code is the current version code and the box was ticked.
     */
    public static boolean getDoNotShow(Context context, int keyResId) {
        String stored = new PreferencesHelper(context).get(keyResId);
        if (stored == null) return false;
        String[] parts = stored.split("\\|");
        return parts.length == 2
                && parts[0].equals(String.valueOf(ApplicationVersion.getVersionCode(context)))
                && parts[1].equals("true");
    }

    public static int getNumberOfAppStarts(Context context) {
        return preferences(context).getInt(NUMBER_OF_APP_STARTS_KEY, 0);
    }

    /**
     * Counts one more start of the app.
     */
    public static void increaseNumberOfAppStarts(Context context) {
        preferences(context).edit().putInt(NUMBER_OF_APP_STARTS_KEY, getNumberOfAppStarts(context) + 1).apply();
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
