/*
 * Builds a user agent string by joining the caller's prefix, the app's version code and name, and
 * the device's Android release, SDK level, board, brand, device and model, with a pipe between
 * each.
 */
package com.selnerix;

import android.content.Context;

public class UserAgentString {

    public static String getUserAgent(Context context, String userAgentPrefix) {
        
        // mobile user agents include the VersionCode and VersionName,
        // helpful when variations have different VersionName 
        // but same VersionCode
        
        StringBuilder sb = new StringBuilder(100);
        // A null prefix is appended as the text "null", and no field is escaped, so a pipe inside
        // any value adds an extra separator.
        sb.append(userAgentPrefix);
        sb.append("|");
        sb.append(ApplicationVersion.getVersionCode(context));
        sb.append("|");
        sb.append(ApplicationVersion.getVersionName(context));
        sb.append("|");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append("|");
        sb.append(android.os.Build.VERSION.SDK);
        sb.append("|");
        sb.append(android.os.Build.BOARD);
        sb.append("|");
        sb.append(android.os.Build.BRAND);
        sb.append("|");
        sb.append(android.os.Build.DEVICE);
        sb.append("|");
        sb.append(android.os.Build.MODEL);
        
        return sb.toString();
    }

}
