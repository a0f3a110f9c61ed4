package com.ir;

import android.content.Context;
import android.widget.TextView;

import com.selnerix.PreferencesHelper;

/**
 * Applies the font size and family the user chose in preferences.
 */
final class FontUtil {

	static void setPrettyFont(Context context, TextView tv) {
		PrefDynamic.setFont(tv, new PreferencesHelper(context));
	}
}
