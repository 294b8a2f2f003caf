/*
 * Installs a font by packing it into a vendor theme archive on external storage, then sends the
 * user to the vendor theme manager to apply it. install starts HuaweiPackTask, which builds a
 * preview TextView in the chosen font and renders it into the archive's preview images. The task
 * then adds the font files and a description.xml and returns a ThemeResult. On success it shows
 * either a confirm dialog or a toast, depending on a stored preference, before opening the theme
 * manager. Every outcome is also posted to MainActivity's handler. restore only opens the theme
 * manager.
 */
package com.calvilor.independent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.ui.CustomDialog;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.PackageUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HuaweiInstall implements InstallFont {

	@Override
	public boolean preinstall(Context context, RankAppInfo info) {
		// No preparation is needed, so install can follow straight away.
		return true;
	}

	private static void openFontSettingsActivity(Context context){
		// Tries three targets in turn: the theme manager's launch intent, then its activity named
		// explicitly, then the system display settings. A missing package yields a null launch
		// intent, so addFlags throws and the next step runs.
		try {
			Intent i = context.getPackageManager().getLaunchIntentForPackage("com.huawei.android.thememanager");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i) ;
		} catch (Exception e) {
			try {
				Intent i = new Intent();
				i.setClassName( "com.huawei.android.thememanager" ,
						"com.huawei.android.thememanager.HwThemeManagerActivity" )  ;
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e1) {
				// There is no catch here, so if this last fallback fails, the exception propagates
				// to the caller.
				Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
	
	private static void showInstallSuccessTips(Context context){
		Toast.makeText(context, R.string.hw_sucess_tips,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void install(Context context, RankAppInfo info) {
		new HuaweiPackTask( context , info ). execute() ;
	}

	// 生成皮肤包预览图
	static void generatePreviewPic(View view, OutputStream os) {
		// Width is fixed at exactly 200 pixels while the height is unconstrained, so the text
		// wraps at 200 pixels and the view grows as tall as it needs.
		int w = View.MeasureSpec.makeMeasureSpec(200,
				View.MeasureSpec.EXACTLY);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		final int width = view.getMeasuredWidth();
		final int height = view.getMeasuredHeight();
		// Layout must follow measure so that getWidth and getHeight below return the measured size
		// instead of zero.
		view.layout(0, 0, width, height);
		int bitmapWidth = view.getWidth();
		int bitmapHeight = view.getHeight();

		Bitmap bitmap = Bitmap
				.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Set before drawing so the transparent ARGB bitmap gets a white background behind the
		// text.
		view.setBackgroundColor(Color.WHITE);
		view.draw(canvas);

		// PNG is lossless, so the quality value has no effect; os is not closed, which lets a
		// ZipOutputStream continue with its next entry.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
	}

	public static void showInstallConfirmDialog(final Context context){
		// Dialogs need an Activity context, so other contexts show nothing.
		if (context instanceof Activity) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.hw_notice_title);
			LayoutInflater factory = LayoutInflater.from(context);
			View view = factory.inflate(R.layout.checkbox_dialog_view, null);
			CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Store.updateHuaweiConfirmDialogStatus(context, isChecked);
				}
			});
			// The listener is attached first, so this call stores true through it whenever it
			// changes the box's state; unchecking later saves false.
			cb.setChecked(true);
			builder.setView(view);
			builder.setPositiveButton(R.string.common_ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openFontSettingsActivity(context);
							dialog.dismiss();
						}
					});
			CustomDialog customDialog = builder.create();
			customDialog.show();
		}
	}
	
	// 写文件到ZipEntry
	static void writeFileToZipEntry(String sourceFilePath, String entryName, ZipOutputStream zipOutputStream) throws Exception{
		// Opened before the entry is added, so a missing source throws before anything is written
		// to the archive.
		FileInputStream fileInputStream = new FileInputStream(sourceFilePath);
		try {
			ZipEntry zipEntry = new ZipEntry(entryName);
			// Starting a new entry closes the previous one, so callers need not close entries
			// themselves.
			zipOutputStream.putNextEntry(zipEntry);  
			  
			int len;  
			byte[] buffer = new byte[1024];  
			    
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((len = fileInputStream.read(buffer)) > 0) {
				zipOutputStream.write(buffer, 0, len);
			}
		} finally {
			fileInputStream.close();
		}
	}
	
	// Releases the stream of a theme that failed and removes its partial file.
	static ThemeResult discardTheme(ZipOutputStream zos, File themeFile) {
		try {
			// Close errors are ignored because the file is deleted next anyway.
			zos.close();
		} catch (IOException e) {
		}
		themeFile.delete();
		return ThemeResult.GENERATE_ERROR;
	}
	
	/**
	 * MISSING_DIR means the output folder could not be created; GENERATE_ERROR covers the other
	 * failures.
	 */
	enum ThemeResult{
		MISSING_DIR,
		GENERATE_ERROR,
		SUCCESS,
	}
	
	static class HuaweiPackTask extends AsyncTask<Void, Void, ThemeResult>{
		Context context;
		RankAppInfo info ;
		View view;
		PackageUtils utils;
		
		HuaweiPackTask(Context context,  RankAppInfo info){
			// The font data is registered on the shared PackageUtils instance in the constructor,
			// before the task runs.
			utils = PackageUtils.instance(context);
			utils.setFontData(info, info.mDownloadFileName, info.mSize,
					info.versionName);
			this.context = context;
			this.info = info ;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		View generateTextView(){
			// The text combines preview_msg with the app name and is drawn in the downloaded font,
			// so the preview images show that font.
			TextView view = new TextView(context);
			view.setPadding(12, 12, 12, 12);
			view.setText(context.getString( R.string.preview_msg, info.appName));
			// If the font file cannot be loaded, the preview falls back to the default typeface
			// instead of failing.
			try {
				String path = FontUtils.getZhFontFilePath(context,
						info.mDownloadFileName);
				Typeface tf = Typeface.createFromFile(path);
				view.setTypeface(tf);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		protected void onPostExecute(ThemeResult result) {
			super.onPostExecute(result);
			if (result == ThemeResult.SUCCESS) {
				showSuccess();
			} else if (result == ThemeResult.MISSING_DIR){
				Toast.makeText(context, R.string.hw_themedir_missing,Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.hw_back_error,Toast.LENGTH_SHORT).show();
			}
			
			// Runs for every result, so MainActivity hears of failures too; obj is true only for
			// SUCCESS, and context must be a MainActivity.
			MainActivity activity = (MainActivity) context;
			Handler handler = activity.getmHandler();
			Message msg = handler.obtainMessage();
			msg.what = MainActivity.MSG_INSTALL_RESULT;
			msg.obj = result == ThemeResult.SUCCESS ;
			handler.sendMessage(msg);
		}
		
		
		void showSuccess() {
			// The stored flag comes from the confirm dialog's checkbox; once it is cleared, later
			// installs show a toast and open the theme manager directly.
			if (Store.isShowingHuaweiConfirmDialog(context)) {
				showInstallConfirmDialog(context);
			} else {
				showInstallSuccessTips(context);
				openFontSettingsActivity(context);
			}
		}

		ThemeResult generateTheme(View view) throws IOException {
			return generateHwTheme(context, info, view);
		}

		@Override
		protected ThemeResult doInBackground(Void... args) {
			ThemeResult result = null ;
			// Only IOException is turned into GENERATE_ERROR; runtime exceptions are not caught
			// here.
			try {
				view = generateTextView();
				result = generateTheme(view);
			} catch (IOException e) {
				e.printStackTrace();
				result = ThemeResult.GENERATE_ERROR;
			}
			return result;
		}
	}
	
	// 生成华为主题包
	private static ThemeResult generateHwTheme(Context context, RankAppInfo info, View view) throws IOException{
		
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		String filename = null;
		try {
			// The name is the Base64 of appName's bytes with line breaks stripped; for example
			// "Ab" gives "QWI=", so the file becomes HWThemes/QWI=_fontcon.hwt.
			filename = Base64.encodeToString(info.appName.getBytes(),
					Base64.DEFAULT).replaceAll("\r", "")
					.replaceAll("\n", "");
			// Base64 output can contain "/", which would split the name into folders, so the
			// separator is removed.
			filename = filename.replaceAll(File.separator, "");
		} catch (Exception e) {
			// Falls back to a fixed name if encoding throws, for example when appName is null.
			filename = "temp";
		}
		String path = sdcard + File.separator + "HWThemes/" + filename
				+ "_fontcon.hwt";
		File zipFile = new File(path);
		File zipDir = zipFile.getParentFile();
		// MISSING_DIR is returned only when the folder is absent and mkdirs also fails.
		if (!zipDir.exists() && !zipDir.mkdirs()){
			return ThemeResult.MISSING_DIR;
		}
		
		// Any earlier archive with the same name is replaced.
		if (zipFile.exists())
			zipFile.delete();
		
		// IOExceptions from here and from opening the stream are outside the try below, so they
		// reach doInBackground and become GENERATE_ERROR there.
		zipFile.createNewFile();
		
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		Paint paint = new Paint();
		Typeface font = null;
		paint.setTypeface(font);
		try {
			// 添加预览小图标
			zos.putNextEntry(new ZipEntry("preview/"));
			
			// Both preview entries hold the same rendered image.
			zos.putNextEntry(new ZipEntry("preview/cover.jpg"));
			generatePreviewPic(view, zos);
			
			zos.putNextEntry(new ZipEntry("preview/preview_fonts_0.jpg"));
			generatePreviewPic(view, zos);
			
			zos.putNextEntry(new ZipEntry("fonts/"));
			
			// 复制ttf字体文件到zip包
			boolean hasZhFont = !FontUtils.isOnlyHaveEn(info.versionName);
			boolean hasEnFont = true ;
			if (hasZhFont) {
				String zhFile = FontUtils.getZhFontFilePath(context,
						info.mDownloadFileName);
				File file = new File(zhFile);
				if (file.exists()) { 
					writeFileToZipEntry(zhFile , "fonts/DroidSansChinese.ttf" , zos);
				}
			}

			if (hasEnFont) {
				String enFile = FontUtils.getEnFontFilePath(context,
						info.mDownloadFileName);
				File file = new File(enFile);
				if (file.exists()) { 
					// The single English font file is stored under both names, so the theme uses
					// it for both bold and regular text.
					writeFileToZipEntry(enFile , "fonts/Roboto-Bold.ttf" , zos);
					writeFileToZipEntry(enFile , "fonts/Roboto-Regular.ttf" , zos);
				}
			}
			
			// 添加 description.xml
			zos.putNextEntry(new ZipEntry("description.xml"));
			
			// The writer sits directly on the zip stream, so the text becomes the contents of the
			// description.xml entry.
			OutputStreamWriter osw = new OutputStreamWriter(zos);
			BufferedWriter bw = new BufferedWriter(osw);

			// The file starts with a byte order mark. appName is written XML-escaped into the
			// title and font elements.
			bw.write("\ufeff" + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bw.write("<HwTheme>\n");
			bw.write("    " + "<title>");
			String name = TextUtils.htmlEncode(info.appName) ; 
			name += "</title>\n";
			bw.write(name);
			bw.write("    " + "<title-cn>");
			name = TextUtils.htmlEncode(info.appName) ; 
			name += "</title-cn>\n";
			bw.write(name);
			bw.write("    " + "<author>FontCon</author>\n");
			bw.write("    " + "<designer>字体控</designer>\n");
			bw.write("    " + "<screen>HD</screen>\n");
			bw.write("    " + "<version>1.0</version>\n");
			name = "    " + "<osversion>";
			// The device's release string is recorded as the OS version.
			String osver = android.os.Build.VERSION.RELEASE ;
			osver += "</osversion>\n";
			name += osver;
			bw.write(name);
			bw.write("    " + "<font>");
			name =  TextUtils.htmlEncode(info.appName);
			name += "</font>\n";
			bw.write(name);
			bw.write("    " + "<font-cn>");
			name =  TextUtils.htmlEncode(info.appName);
			name += "</font-cn>\n";
			bw.write(name);
			bw.write("    " + "<briefinfo></briefinfo>\n");
			bw.write("</HwTheme>");
			// Closing the writer flushes the buffered text and also closes the underlying zip
			// stream, which finishes the archive.
			bw.close();
			zos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while writing entries deletes the partial archive and reports
			// GENERATE_ERROR.
			return discardTheme(zos, zipFile);
		}
		return ThemeResult.SUCCESS;
	}

	@Override
	public void restore(Context context) {
		openFontSettingsActivity(context);
	}
}
