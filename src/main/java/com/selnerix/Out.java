package com.selnerix;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Logging through android.util.Log under TAG; once logPath is set, every line is also appended to
 * that file (write failures are ignored).
 */
public final class Out {
    public static String TAG = "selnerix";

    public static String logToSend = "";

    public static String logPath;

    public static void d(String message) {
        Log.d(TAG, message);
        toFile("D", message, null);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        toFile("I", message, null);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        toFile("W", message, null);
    }

    public static void ex(Exception ex) {
        ex(null, ex, true);
    }

    /**
     * A null message logs the exception's own message. Nothing here tracks exceptions remotely, so
     * doTrack changes nothing.
     */
    public static void ex(String message, Exception ex, boolean doTrack) {
        if (message == null) message = String.valueOf(ex);
        Log.e(TAG, message, ex);
        toFile("E", message, ex);
    }

    /**
     * Logs a debug message as an error with the stack trace of the call site.
     */
    public static void dAsEx(String message) {
        ex(message, new Exception(message), false);
    }

    private static synchronized void toFile(String level, String message, Exception ex) {
        if (logPath == null) return;
        try (FileWriter writer = new FileWriter(logPath, true)) {
            writer.write(new Date() + " " + level + "/" + TAG + ": " + message + "\n");
            if (ex != null) writer.write(Log.getStackTraceString(ex) + "\n");
        } catch (IOException ignored) {
        }
    }
}
