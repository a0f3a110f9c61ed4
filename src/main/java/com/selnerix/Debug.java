/*
 * Logging front end that forwards to Out and keeps a debug flag both in preferences under
 * "preferences_debug" and in a static cache. initialize is what points Out.logPath at log.txt in
 * the app's files directory.
 */
package com.selnerix;

import android.content.Context;

import java.io.File;

public final class Debug {
    public static boolean isEnabledFromAbout()   {
        // Returns the cached flag, which stays false until initialize, the Context overload or the
        // setter has run.
        return _isEnabledFromAbout;
    }

    private static final String PREFERENCES_DEBUG = "preferences_debug";

    private static boolean _isEnabledFromAbout = false;

    public static void initialize(Context context) {
        PreferencesHelper appPreferences = new PreferencesHelper(context);
        _isEnabledFromAbout = appPreferences.getBoolean(PREFERENCES_DEBUG);
        Out.logPath = new File(context.getFilesDir(),"log.txt").getAbsolutePath();
    }

    public static boolean isEnabledFromAbout(Context context) {
        PreferencesHelper prefs = new PreferencesHelper(context);
        _isEnabledFromAbout = prefs.getBoolean(PREFERENCES_DEBUG);
        return _isEnabledFromAbout;
    }

    public static void setIsEnabledFromAbout(Context context,boolean value) {
        PreferencesHelper prefs = new PreferencesHelper(context);
        prefs.setPreferenceBool(PREFERENCES_DEBUG, value);
        _isEnabledFromAbout = value;
    }

    public static void d(String message) {
        // A null message is replaced, so Out.d always receives text.
        if (message == null) message = "<null>";
        Out.d(message);
    }

    public static void dAsEx(String message) {
        Out.dAsEx(message);
    }

    public static void ex(Exception ex) {
        Out.ex(ex);
    }

    public static void ex(Exception ex, boolean doTrack) {
        ex(null, ex, doTrack);
    }

    public static void ex(String msg, Exception ex) {
        // A message given with an exception is always tracked.
        ex(msg, ex, true);
    }

    private static void ex(String fixedMessage, Exception ex, boolean doTrack) {
        Out.ex(fixedMessage, ex, doTrack);
    }
}
