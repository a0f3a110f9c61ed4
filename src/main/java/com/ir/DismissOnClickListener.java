/*
 * Dialog button handler that dismisses the dialog it was given at construction, whichever button
 * or index triggered the click.
 */
package com.ir;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {

	final private AlertDialog dialog;
	final private Test test;

	DismissOnClickListener(final Test newTest, final AlertDialog newDialog) {
		test = newTest;
		dialog = newDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.dismiss();
	}
}
