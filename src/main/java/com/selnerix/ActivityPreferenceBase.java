/*
 * Base preference screen that sets up the same helpers and locale handling as ActivityBase, but
 * looks up string resources itself by reflection on the app's generated R$string class. It listens
 * for shared-preference changes only while resumed. It registers in onResume and unregisters in
 * onPause, so the listener is not attached while the screen is in the background.
 */
package com.selnerix;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.lang.reflect.Field;

public class ActivityPreferenceBase extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    protected UpdateCheckerHelper UpdateChecker;
    protected PreferencesHelper Pref;
    protected ResourcesHelper Res;
    protected LocalizationHelper Localization;

    /**
     * Builds the class name from the running package plus a suffix such as ".R$string", then reads
     * the named public static int field. Every reflection failure is rethrown as
     * IllegalStateException.
     */
    private int getResourceId(String resourceName, String resourceType)  {
        try {

            Class obj = Class.forName(this.getComponentName().getPackageName() + resourceType);

            Field field = obj.getField(resourceName);

            int val = field.getInt(null);

            return val;
        }
        catch (IllegalArgumentException e) { throw new IllegalStateException(e); }
        catch (SecurityException e) { throw new IllegalStateException(e); }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        catch (NoSuchFieldException e) { throw new IllegalStateException(e); }
        catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }

    private String getResourceString(String resourceName) {
        // Throws IllegalStateException when no string of that name exists, and setLocale catches
        // it.
        return getResources().getString(this.getResourceId(resourceName, ".R$string"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }

    protected String pref_language;

    private void setLocale() {
        try {
            pref_language = Pref.get(this.getResourceString("language_key"));
        } catch (Exception ex) {
            Out.d("WARNING: No localization?");
            return;
        }

        // Any stored value other than exactly "English" selects the Romanian locale.
        if (pref_language.equals("English"))
            Localization.setLocaleEN();
        else
            Localization.setLocaleRO();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getResources().getConfiguration().getLocales().get(0).getDisplayName();
        } else {
            //noinspection deprecation
            getResources().getConfiguration().locale.getDisplayName();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pref = new PreferencesHelper(this);
        UpdateChecker = new UpdateCheckerHelper(this, Pref);
        Localization = new LocalizationHelper(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters from the same SharedPreferences that onResume registered with, so each
        // register call has a matching removal.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Out.d("in onResume() PREF");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLocale();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
