/*
 * Does not copy any font file on Samsung: install only explains through a dialog, and its OK
 * button opens the display settings where the user picks the font. restore opens the same settings
 * screen.
 */
package com.calvilor.independent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.ui.CustomDialog;
import com.dorvivio.android.font.bympzhxs.R;

/**
 * On Samsung the app itself is the font package: the user picks it in the font settings.
 */
public class SamsungInstall implements InstallFont {

	@Override
	public boolean preinstall(Context ctx, RankAppInfo info) {
		return true;
	}

	@Override
	public void install(final Context context, RankAppInfo info) {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setTitle(R.string.samsung_install_title)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, R.string.samsung_sucess_tips,
								Toast.LENGTH_SHORT).show();
						openFontSettings(context);
					}
				}).create();
		dialog.setMessage(R.string.samsung_install_dialog_msg);
		dialog.show();
	}

	@Override
	public void restore(Context context) {
		openFontSettings(context);
	}

	private static void openFontSettings(Context context) {
		Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
		// setFlags replaces any other flags on the intent. There is no fallback here: if nothing
		// handles this action, startActivity throws ActivityNotFoundException.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
