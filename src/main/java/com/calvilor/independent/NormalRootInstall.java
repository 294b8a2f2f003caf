/*
 * Installs fonts by root copy: install loads the package data into the PackageUtils singleton,
 * unpacks the font files and then runs UnzipFontTask. restore copies the backed-up stock fonts
 * back in the background. Both report to MainActivity's handler, install only on an unpack failure
 * and restore always, with the message's obj set to the boxed success flag.
 */
package com.calvilor.independent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.PackageUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

/**
 * Installs by copying the fonts into /system/fonts through root (UnzipFontTask, CopyFontTask),
 * and restores the stock fonts from their backups. The context must be a MainActivity.
 */
public class NormalRootInstall implements InstallFont {

	@Override
	public boolean preinstall(Context ctx, RankAppInfo info) {
		return true;
	}

	@Override
	public void install(Context context, RankAppInfo info) {
		PackageUtils utils = PackageUtils.instance(context);
		// setFontData must run before unzipFontFile, because the singleton unpacks the file named
		// by this data.
		utils.setFontData(info, info.mDownloadFileName, info.mSize, info.versionName);
		UnzipFontTask task = new UnzipFontTask(context, utils);
		// Any non-zero code is a failure; when storage is low it is -1, and unzipFontFile itself
		// has already started DialogActivity. The task is built first only so that its failure tip
		// can be shown.
		if (utils.unzipFontFile() != 0) {
			task.showUnzipFileFailTips();
			sendResult(context, MainActivity.MSG_INSTALL_RESULT, false);
		} else {
			task.execute();
		}
	}

	@Override
	public void restore(final Context context) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// null: there is no backup to restore
				if (!FontUtils.fileExist(FontUtils.EN_BAK_PATH, FontUtils.FALLBACK_BAK_PATH)) {
					return null;
				}
				// The English result is stored before the && so both copies are always attempted,
				// even when the first one fails.
				boolean en = FontUtils.copyEnFontFile(FontUtils.EN_BAK_PATH);
				return FontUtils.copyZhFontFile(FontUtils.FALLBACK_BAK_PATH) && en;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result == null) {
					Toast.makeText(context, R.string.backup_font_file_missing,
							Toast.LENGTH_SHORT).show();
					// A missing backup is reported as a plain failure once the toast has been
					// shown.
					result = false;
				} else if (result) {
					// Clearing the stored MD5s means the start screen no longer treats the
					// replaced fonts as installed.
					Store.setSystemEnMd5(context, "");
					Store.setSystemZhMd5(context, "");
				}
				sendResult(context, MainActivity.MSG_RESTORE_RESULT, result);
			}
		}.execute();
	}

	private static void sendResult(Context context, int what, boolean result) {
		// The cast throws ClassCastException for any context that is not a MainActivity.
		Handler handler = ((MainActivity) context).getmHandler();
		handler.sendMessage(handler.obtainMessage(what, result));
	}
}
