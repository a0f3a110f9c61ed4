/*
 * Wraps a URL string in an ACTION_VIEW intent for the caller to start.
 */
package com.selnerix;

import android.content.Intent;
import android.net.Uri;

public final class Intents {
    public static Intent getBrowsable(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }
}
