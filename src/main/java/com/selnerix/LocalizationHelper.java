package com.selnerix;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the default locale and the resources configuration of the given context.
 */
public class LocalizationHelper {
    private final Context context;

    public LocalizationHelper(Context context) {
        this.context = context;
    }

    /**
     * As in ActivityPreferenceBase: "English" selects English, any other stored language Romanian.
     */
    public void setLocaleFromPreference(String language) {
        if (language.equals("English"))
            setLocaleEN();
        else
            setLocaleRO();
    }

    public void setLocaleEN() {
        setLocale(new Locale("en"));
    }

    public void setLocaleRO() {
        setLocale(new Locale("ro"));
    }

    @SuppressWarnings("deprecation")
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
