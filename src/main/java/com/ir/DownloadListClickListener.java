/*
 * Dialog button handler that logs the request and then starts the image downloader owned by the
 * Test activity it holds.
 */
package com.ir;

import android.content.DialogInterface;

import com.selnerix.Out;

class DownloadListClickListener implements DialogInterface.OnClickListener {

	final private Test test;

	DownloadListClickListener(final Test newTest) {
		test = newTest;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		Out.d("Let's downloadimage list");
		test.downloader.startDownloading();
	}
}
