/*
 * Shows the about screen without a title bar and fills its version line with the manifest's
 * version name.
 */
package com.ir;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selnerix.ActivityBase;
import com.selnerix.ApplicationVersion;

/**
 * About screen: the app's name and version.
 */
public final class About extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		final TextView tvVersion = findViewById(R.id.tvAboutVersion);
		tvVersion.setText(getString(R.string.about_version, ApplicationVersion.getVersionName(this)));
	}
}
