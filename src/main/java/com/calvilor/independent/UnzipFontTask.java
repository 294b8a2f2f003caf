/*
 * Checks on a background thread whether root exists and is granted, then on the UI thread shows
 * one of three install dialogs, chosen by the font type from utils, and tells MainActivity's
 * handler whether root was found. Each dialog sets the two install flags before it shows. The
 * choose dialog's checkboxes can then change them, and copyFontFilesToSystem reads them on OK to
 * start a CopyFontTask or report a cancel. Every message reaches the activity by casting context
 * to MainActivity.
 */
package com.calvilor.independent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.PackageUtils;
import com.stericson.RootTools.RootTools;
import com.dorvivio.android.font.bympzhxs.R;

public class UnzipFontTask extends AsyncTask<Void, Void, Integer> {
	Context context;
	PackageUtils utils;
	/**
	 * Shared between the dialogs and copyFontFilesToSystem; only the choose dialog lets the user
	 * change them after it is shown.
	 */
	private boolean mInstallZh, mInstallEn;

	public UnzipFontTask(Context context, PackageUtils utils) {
		this.context = context;
		this.utils = utils;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Both checks must pass for 1; because of the short-circuit, isAccessGiven is not called
		// on a device without root.
		return RootTools.isRootAvailable() && RootTools.isAccessGiven() ? 1 : 0 ;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		try {
			// Exceptions here, such as a context that is not a MainActivity, are only printed, so
			// the activity then gets no root message.
			checkRootAccess(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkRootAccess(int result) {

		if (result == 1) {

			// The backup type is checked first; other types go to the English-only test, and the
			// rest get the choice dialog.
			if (FontUtils.BAK_TYPE.equals(utils.getFontType())) {
				showRestoreBackupFontDialog();
			} else if (FontUtils.isOnlyHaveEn(utils.getFontType())) {
				showInstallEnFontDialog();
			} else {
				showChooseInstallFontDialog();
			}
			
			// Sent right after show(), so the activity learns root is present before the user
			// answers the dialog.
			Handler handler = ((MainActivity)context).getmHandler();
			
			// Root granted: tell the activity to show its install controls
			Message msg = Message.obtain();
			msg.what = MainActivity.MSG_INSTALL_HAS_ROOT;
			handler.sendMessage(msg);
			
		} else {
			if (FontUtils.isMeizu())
				FontUtils.showMeizuNoRootDialog(context);
			else
				FontUtils.showNoRootDialog(context, R.string.no_root_message);
			
			Handler handler = ((MainActivity)context).getmHandler();
			
			// No root access
			Message msg = Message.obtain();
			msg.what = MainActivity.MSG_INSTALL_NO_ROOT;
			handler.sendMessage(msg);
		}
	}

	private void showRestoreBackupFontDialog() {
		// Restoring a backup installs both fonts, so OK leads to TYPE_BOTH.
		mInstallZh = true;
		mInstallEn = true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_title);
		builder.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling here, or in the English-only dialog, sends no message to the
						// activity.
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						copyFontFilesToSystem();
						dialog.dismiss();
					}
				});
		builder.setMessage(R.string.install_backup_font_confirm_message);
		builder.create().show();
	}

	private void showInstallEnFontDialog() {
		// Only the English font is offered, so OK leads to TYPE_EN.
		mInstallZh = false;
		mInstallEn = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_title);
		builder.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						copyFontFilesToSystem();
						dialog.dismiss();
					}
				});
		builder.setMessage(R.string.install_font_confirm_message);
		builder.create().show();
	}

	private void showChooseInstallFontDialog() {
		
		// Both flags start false to match the null checked array given to setMultiChoiceItems, so
		// nothing is preselected and OK with no box ticked ends in the cancel branch of
		// copyFontFilesToSystem.
		mInstallZh = false;
		mInstallEn = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.choose_font_title);
		
		
		DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				
				// Indexes follow the item order in choose_font_items: 0 sets mInstallZh, 1 sets
				// mInstallEn, and any other index is ignored.
				if (which == 0) {
					mInstallZh = isChecked;
				} else if(which == 1) {
					mInstallEn = isChecked;
				}
				
			}
		};
		
		
		builder.setMultiChoiceItems(R.array.choose_font_items, null, listener);
		builder.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Cancel button reports 3 to the activity. dismiss() does not run the
						// OnCancelListener below, so 3 is reported once.
						Handler handler = ((MainActivity)context).getmHandler();
					
						Message msg = Message.obtain();
						msg.what = MainActivity.MSG_INSTALL_CANCEL_CHOOSE;
						handler.sendMessage(msg);
						
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.common_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						copyFontFilesToSystem();
						dialog.dismiss();
					}
				});
		
		
		// Runs when the dialog is cancelled without a button, for example with the back key, so
		// that path also reports the cancel.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Handler handler = ((MainActivity)context).getmHandler();
				
				Message msg = Message.obtain();
				msg.what = MainActivity.MSG_INSTALL_CANCEL_CHOOSE;
				handler.sendMessage(msg);
			}
		});
		
		builder.create().show();
	}

	protected void copyFontFilesToSystem() {
		// Copy mode: 4 = both fonts, 1 = English only, 2 = Chinese only
		int type;
		// Example: ticking only item 1 leaves mInstallEn true and mInstallZh false, so the second
		// branch gives TYPE_EN.
		if (mInstallEn && mInstallZh) {
			type = FontUtils.TYPE_BOTH;
		} else if (mInstallEn) {
			type = FontUtils.TYPE_EN;
		} else if (mInstallZh) {
			type = FontUtils.TYPE_ZH;
		} else {
			// With no font chosen, the activity gets the same cancel message as the Cancel button,
			// a toast explains, and no copy task starts.
			Handler handler = ((MainActivity)context).getmHandler();
			
			Message msg = Message.obtain();
			msg.what = MainActivity.MSG_INSTALL_CANCEL_CHOOSE;
			handler.sendMessage(msg);
			Toast.makeText(context, R.string.not_choose_install_font_tips,
					Toast.LENGTH_SHORT).show();
			return;
		}
		new CopyFontTask(context, utils, type).execute();
	}
	
	public void showUnzipFileFailTips() {
		Toast.makeText(context, R.string.unzip_font_fail_tips,
				Toast.LENGTH_SHORT).show();
	}
}
