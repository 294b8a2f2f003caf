/*
 * Builds a theme archive for MIUI and hands the user to the theme manager to apply it. install
 * starts a MiuiPackTask; the packing itself runs in HuaweiInstall.HuaweiPackTask, which calls
 * generateTheme here to write the archive and showSuccess when it is done. generateTheme writes a
 * zip with a preview picture, the Chinese fallback font when the package has one, the Latin font
 * and a description. showSuccess either opens the theme manager at once or first shows a confirm
 * dialog, depending on a flag kept in Store. restore does not undo anything itself; it only opens
 * the theme manager, where the user picks another theme.
 */
package com.calvilor.independent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.calvilor.independent.HuaweiInstall.ThemeResult;
import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.ui.CustomDialog;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Installs a font on MIUI as HuaweiInstall does on Huawei: the fonts are packed into a theme file
 * under external storage (MIUI/theme/) and MIUI's theme manager is opened.
 */
public class MiuiInstall implements InstallFont {

	@Override
	public boolean preinstall(Context context, RankAppInfo info) {
		// Nothing needs checking before packing, so every install goes ahead.
		return true;
	}

	@Override
	public void install(Context context, RankAppInfo info) {
		// Only starts the task, so install returns before the archive exists; the task's own
		// callbacks report the outcome.
		new MiuiPackTask(context, info).execute();
	}

	@Override
	public void restore(Context context) {
		openThemeManager(context);
	}

	private static void openThemeManager(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				"com.android.thememanager");
		// If the theme manager is missing or cannot be launched, the display settings screen opens
		// instead, so the user always lands somewhere.
		if (intent == null) {
			intent = new Intent("android.settings.DISPLAY_SETTINGS");
		}
		// NEW_TASK is needed because the context may not be an Activity, such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void showInstallConfirmDialog(final Context context) {
		// A dialog needs an Activity's window, so with any other context nothing is shown and the
		// theme manager is not opened either.
		if (context instanceof Activity) {
			View view = LayoutInflater.from(context).inflate(R.layout.checkbox_dialog_view, null);
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Store.updateMiuiConfirmDialogStatus(context, isChecked);
				}
			});
			// The box is checked only after the listener is attached, so if the layout starts it
			// unchecked, this call already writes true to Store.
			cb.setChecked(true);
			CustomDialog dialog = new CustomDialog.Builder(context)
					.setTitle(R.string.dialog_title).setView(view)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openThemeManager(context);
						}
					}).create();
			dialog.setMessage(R.string.miui_notice_msg);
			dialog.show();
		}
	}

	static class MiuiPackTask extends HuaweiInstall.HuaweiPackTask {

		MiuiPackTask(Context context, RankAppInfo info) {
			super(context, info);
		}

		@Override
		void showSuccess() {
			// The stored flag comes from the checkbox in the confirm dialog, so the user's last
			// choice there decides which branch runs on later installs.
			if (Store.isShowingMiuiConfirmDialog(context)) {
				showInstallConfirmDialog(context);
			} else {
				Toast.makeText(context, R.string.miui_sucess_tips, Toast.LENGTH_SHORT).show();
				openThemeManager(context);
			}
		}

		@Override
		ThemeResult generateTheme(View view) throws IOException {
			// The file name includes an index kept in Store, so the path depends on that stored
			// value and not only on the font.
			File themeFile = new File(Environment.getExternalStorageDirectory(), "MIUI/theme/fontcon_"
					+ Store.getMiuiThemeIndex(context) + ".mtz");
			File dir = themeFile.getParentFile();
			// Returns MISSING_DIR without writing anything when the MIUI/theme folder is absent
			// and cannot be created.
			if (!dir.exists() && !dir.mkdirs()) {
				return ThemeResult.MISSING_DIR;
			}
			// This is outside the try: if the file cannot be opened, the IOException leaves the
			// method instead of going through discardTheme.
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(themeFile));
			try {
				// The preview entry is opened here and generatePreviewPic writes the rendered view
				// into it, so it must come before the next putNextEntry.
				zos.putNextEntry(new ZipEntry("preview/preview_fonts_0.jpg"));
				HuaweiInstall.generatePreviewPic(view, zos);
				// Packages whose version name marks them as Latin-only have no Chinese font file,
				// so the fallback entry is skipped and the theme replaces only Roboto.
				if (!FontUtils.isOnlyHaveEn(info.versionName)) {
					HuaweiInstall.writeFileToZipEntry(FontUtils.getZhFontFilePath(context,
							info.mDownloadFileName), "fonts/DroidSansFallback.ttf", zos);
				}
				HuaweiInstall.writeFileToZipEntry(FontUtils.getEnFontFilePath(context,
						info.mDownloadFileName), "fonts/Roboto-Regular.ttf", zos);
				zos.putNextEntry(new ZipEntry("description.xml"));
				// htmlEncode escapes characters such as "&" or "<" in the app name so the XML
				// stays well formed.
				zos.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MIUI-Theme>\n"
						+ "    <title>" + TextUtils.htmlEncode(info.appName) + "</title>\n"
						+ "    <author>FontCon</author>\n"
						+ "    <version>1.0</version>\n"
						+ "</MIUI-Theme>").getBytes("UTF-8"));
				// close is inside the try, so a failure while finishing the zip is also handled by
				// discarding the incomplete file.
				zos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, not only an IOException, ends here; discardTheme receives both
				// the stream and the file and supplies the result.
				return HuaweiInstall.discardTheme(zos, themeFile);
			}
			return ThemeResult.SUCCESS;
		}
	}
}
