/*
 * Shows a single-button dialog saying storage is too low, and finishes the activity when that
 * dialog is dismissed, whether through its button or by being cancelled.
 */
package com.calvilor.independent;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvilor.independent.ui.CustomDialog;
import com.dorvivio.android.font.bympzhxs.R;

/**
 * Tells the user that storage is too low to install; closes with its dialog.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialog dialog = new CustomDialog.Builder(this)
				.setTitle(R.string.storage_insufficient_title)
				.setPositiveButton(R.string.common_ok, null).create();
		dialog.setMessage(R.string.install_fail_as_storage);
		// Finishing on dismiss rather than on the button click also ends the activity when the
		// dialog is cancelled, for example with back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
