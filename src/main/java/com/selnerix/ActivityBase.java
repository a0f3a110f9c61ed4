/*
 * Base activity that builds the preference, update-check and localization helpers in onCreate,
 * turns on fullscreen from a stored setting, and reapplies the saved language whenever the
 * activity starts or its configuration changes. In the activity lifecycle onCreate runs before
 * onStart, so setLocale can rely on Pref and Localization already being set.
 */
package com.selnerix;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class ActivityBase extends AppCompatActivity {
    protected PreferencesHelper Pref;

    protected LocalizationHelper Localization;

    protected UpdateCheckerHelper UpdateChecker;

    protected String pref_language;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }

    public void setLocale() {
        try {
            // The preference key is looked up by resource name. Any exception from that lookup or
            // from the read leaves the current locale as it is.
            pref_language = Pref.get(ResourceViaReflection.getResourceString(this,"language_key"));
        } catch (Exception ex) {
            Out.d("WARNING: No localization?");
            return;
        }

        // An unset preference, the "<null default>" value or a blank string all mean there is no
        // language choice, so the system locale stays.
        if (pref_language == null || pref_language.equals("<null default>") || pref_language.trim().equals("")) {
            return;
        }
        Localization.setLocaleFromPreference(pref_language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getResources().getConfiguration().getLocales().get(0).getDisplayName();
        } else {
            //noinspection deprecation
            getResources().getConfiguration().locale.getDisplayName();
        }

        // DEBUG
        Locale.getDefault().getCountry();
        Locale.getDefault().getDisplayCountry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pref = new PreferencesHelper(this);
        // Pref is created first because the update checker is given it.
        UpdateChecker = new UpdateCheckerHelper(this, Pref);
        Localization = new LocalizationHelper(this);

        int show_fullscreen_key2_id = ResourceViaReflection.getResourceId(this, "show_fullscreen_key2");
        // An id of -1 means the app defines no show_fullscreen_key2 string, so the setting is read
        // as a string from show_fullscreen_key instead.
        if (show_fullscreen_key2_id != -1) {
            if (Pref.getBoolean(ResourceViaReflection.getResourceString(this, "show_fullscreen_key2"))) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            String res = Pref.get(ResourceViaReflection.getResourceString(this, "show_fullscreen_key"));
            // When the first key holds the value of the MAGIC_STRING__123 field, the value stored
            // under the second key is used instead.
            if (res.compareTo(MAGIC_STRING__123) == 0)
                res = Pref.get(ResourceViaReflection.getResourceString(this, "show_fullscreen_key2"));

            // The match ignores case, so "TRUE" and "True" also turn on fullscreen.
            if (res != null && res.toLowerCase().equals("true")) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private String MAGIC_STRING__123 = "MAGIC_STRING__123";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLocale();
    }
}
