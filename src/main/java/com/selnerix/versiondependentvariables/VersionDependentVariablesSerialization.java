package com.selnerix.versiondependentvariables;

import android.content.Context;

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
        return (ApplicationVersion.getVersionCode(context) + "|true").equals(new PreferencesHelper(context).get(keyResId));
    }

    public static int getNumberOfAppStarts(Context context) {
        return Integer.parseInt(new PreferencesHelper(context).get(NUMBER_OF_APP_STARTS_KEY, "0"));
    }

    /**
     * Counts one more start of the app.
     */
    public static void increaseNumberOfAppStarts(Context context) {
        new PreferencesHelper(context).setPreference(NUMBER_OF_APP_STARTS_KEY, String.valueOf(getNumberOfAppStarts(context) + 1));
    }
}
