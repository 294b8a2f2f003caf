/*
 * Backs up the system's default fonts, installs replacement font files into the system font
 * directory through a root shell, and unpacks font archives into the app cache. Installs go
 * through copyFontFile: it stages the source in a shared temp.ttf, remounts /system read-write,
 * copies with RootTools (up to three tries), then runs chmod 644 in a root shell and waits up to
 * two seconds. Backups run the other way through copyDefaultFontFile into BAK_DIR. A length above
 * 50 bytes is the usual test that a font or backup file is usable. Dialog helpers send a device
 * without root either to an installed root tool or to a queued download.
 */
package com.calvilor.independent.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Toast;

import com.calvilor.appdeliversdk.web.AppDeliveryManager;
import com.calvilor.independent.InstallFactory;
import com.calvilor.independent.InstallFont;
import com.calvilor.independent.MainActivity;
import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.model.RootInfo;
import com.calvilor.independent.ui.CustomDialog;
import com.dorvivio.android.font.bympzhxs.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FontUtils {
    private static final String TAG = "FontUtils";

    /**
     * Fallback download location for the root tool, used by checkBeforeDownloadRoot when
     * RootInfo.rootUrl is empty.
     */
    private static final String ROOT_URL = "http://files.example/approot/root-tool.apk";

    //meizu font
    public static final String EN_MX_FONT1_PATH = "/system/fonts/DroidSans.ttf";
    /**
     * Extra Chinese target: copyZhFontFile writes it when the brand check passes, or on any device
     * where this file already exists.
     */
    public static final String FALLBACK_MX_FONT1_PATH = "/system/fonts/NanumGothic.ttf";
    /**
     * Second extra English target, written by copyEnFontFile only when the brand check passes.
     */
    public static final String EN_MX_FONT2_PATH = "/system/fonts/RobotoCondensed-Regular.ttf";

    // 默认字体
    public static final String SYSTEM_DIR = "/system/";
    public static final String FONT_DIR = SYSTEM_DIR + "fonts/";
    public static final String EN_FONT_PATH = FONT_DIR + "Roboto-Regular.ttf";
    public static final String FALLBACK_FONT_PATH = FONT_DIR + "DroidSansFallback.ttf";
    /**
     * copyFontFile deletes this file, if present, at the start of every install.
     */
    public static final String LENOVO_ZH_FONT = FONT_DIR + "FangZhengLTH.ttf";
    /**
     * The static block below creates this directory when the class loads, so backup and unzip
     * writes have somewhere to go.
     */
    public static final String BAK_DIR = Constants.DEFAULT_CACHE_DIR + File.separator;
    public static final String EN_BAK_PATH = BAK_DIR + "default-en.ttf";
    public static final String FALLBACK_BAK_PATH = BAK_DIR + "default-zh.ttf";

    /**
     * copyFontFile deletes this file before each copy into /system whose source exists.
     */
    public static final String HIFONT_FILE = FONT_DIR + "hifont.ttf";
    

    // fontsize
    public static final float FONT_SCALE_NORMAL = 1.0f;
    /**
     * Multipliers relative to FONT_SCALE_NORMAL; for example 1.15 means 15% larger and 0.85 means
     * 15% smaller.
     */
    public static final float FONT_SCALE_BIG = 1.15f;
    public static final float FONT_SCALE_SUPER_BIG = 1.3f;
    public static final float FONT_SCALE_SMALL = 0.85f;
    
    /**
     * Tokens matched in font info strings; isOnlyHaveEn strips EN_TYPE to test whether anything
     * else is listed.
     */
    public static final String EN_TYPE = "en";
    public static final String ZH_TYPE = "zh";
    public static final String BAK_TYPE = "bak";

    // only en 
    public static final int TYPE_EN = 0x01;
    // only zh
    public static final int TYPE_ZH = 0x02;
    // both en and zh
    public static final int TYPE_BOTH = 0x04;
    
    /**
     * Suffixes added to getFontFileName's result; for example "/sdcard/a/foo.ttf" gives
     * "foo-zh.ttf" and "foo-en.ttf" in the cache directory.
     */
    public static final String ZH_EXT = "-zh.ttf";
    public static final String EN_EXT = "-en.ttf";

    public static final int DEFAULT_FONT_CODE = -100;

    /**
     * Stored as RankAppInfo.versionCode on the download entries that checkBeforeDownloadRoot
     * builds.
     */
    public static final int DOWNLOAD_APP = -101;
	
    /**
     * copyDefaultFontToSdcard writes the bundled asset here, unzipDefaultFontToSdcard reads it,
     * and isDefaultFont compares download names against it.
     */
    public static final String DEFAULT_BAK_FONT_PATH = BAK_DIR + "default.zip";

	static {
	    // The result of mkdirs is ignored; if it fails, later writes into BAK_DIR throw or fail on
	    // their own.
	    File dir = new File(BAK_DIR);
	    if (!dir.exists()) {
	        dir.mkdirs();
	    }
	}
    public static boolean isMeizu() {
        return Build.BRAND.equals("Meizu");
    }
    
	/**
	 * 是否存在默认字体备份文件
	 */
	public static boolean haveDefaultFont() {
		// Only the Chinese backup is checked; a file of 50 bytes or fewer counts as no backup.
		File file = new File(FALLBACK_BAK_PATH);
        if (file.exists() && file.length() > 50) {
        	return true;
        }
        return false;
	}
	
	/**
	 * Returned by getDefaultFontFileSize when no usable backup file exists.
	 */
	public static final int DEFAULT_FONT_SIZE = 4629707;
	
	public static int getDefaultFontFileSize() {
		File file = new File(FALLBACK_BAK_PATH);
        if (file.exists() && file.length() > 50) {
        	// The long length is cast to int, so it is exact only for files up to
        	// Integer.MAX_VALUE bytes.
        	return (int)file.length();
        }
        return DEFAULT_FONT_SIZE;
	}

    /**
     * Returns true on every device; no check is made.
     */
    public static boolean isNeedRootDevice() {
            return true;
    }
    
	public static void reboot() {
	    try {
            // Queues two reboot commands on the root shell. If adding either one throws, the catch
            // adds only the direct binary call once more.
            RootTools.getShell(true).add(new CommandCapture(0, "su -c reboot"));
			RootTools.getShell(true).add(new CommandCapture(0, "/system/bin/reboot"));
	    } catch (Exception e) {
	        e.printStackTrace();
	        try {
	            RootTools.getShell(true).add(new CommandCapture(0, "/system/bin/reboot"));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }
    }
    
	public static void closeShell() {
	    try {
            // Closes every shell RootTools has opened, including the root shell that reboot and
            // the copy methods use.
            RootTools.closeAllShells();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
    /**
     * Builds "<cache dir>/<name>-en.ttf" from the file name without extension; for "/x/song.ttf"
     * the result ends in "song-en.ttf".
     */
    public static String getEnTtfCacheFile(Context c, String path, int fontsize) {
    	File cache = new File(Constants.DEFAULT_CACHE_DIR);
        String name = getFontFileName(path) + EN_EXT;
        return cache.getAbsolutePath() + File.separator + name;
    }

    public static String getEnFontFilePath(Context c, String path) {
	    // Returns the same fixed path whatever path is passed; getZhFontFilePath works the same
	    // way for the Chinese file.
	    return Constants.DEFAULT_CACHE_DIR + File.separator + "current-en.ttf";
	}

    public static String getZhFontFilePath(Context c, String path) {
        return Constants.DEFAULT_CACHE_DIR + File.separator + "current-zh.ttf";
    }
    
    /**
     * Strips the directory and the last extension. A null or empty path returns null, and with no
     * separator or no dot the start or the end of the string is used.
     */
    public static String getFontFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int beginIndex = path.lastIndexOf(File.separator);
        int endIndex= path.lastIndexOf(".");
        if (beginIndex == -1) {
            beginIndex = 0;
        } else {
            beginIndex += 1;
        }
        if (endIndex == -1) {
            endIndex= path.length();
        }
        
        // Example: "/fonts/a.ttf" has its separator at 6 and its dot at 8, so begin becomes 7 and
        // the result is "a".
        return path.substring(beginIndex, endIndex);
    }
    
	public static String getOtherTtfCacheFile(Context c, String path, int fontsize) {
	    return c.getExternalCacheDir().getAbsolutePath() + "/other.ttf";
	}
	
    /**
     * 备份系统默认字体文件
     */
	public static boolean backupDefaultFontFile() {
	    
	    // The two copy results are ignored, so true is returned even if either backup failed;
	    // English is copied first, then the fallback font.
	    copyDefaultFontFile(EN_FONT_PATH, EN_BAK_PATH);

        copyDefaultFontFile(FALLBACK_FONT_PATH, FALLBACK_BAK_PATH);

        return true;
    }

    public static boolean copyDefaultFontFile(String src, String dest) {
        RootTools.remount(SYSTEM_DIR, "rw");
        String temp = Constants.DEFAULT_CACHE_DIR + File.separator + "temp.ttf";
        File tempFile = new File(temp);
        // Removes any earlier temp.ttf so the file copied to dest is one this call produced.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        boolean ret = false;
        // Tries up to three times and stops at the first success; ret stays false if all three
        // fail.
        for (int i = 1; i < 4 && !ret; i++) {
            ret = RootTools.copyFile(src, temp, true, false);
        }
        if (ret) {
            try {
                // Mode 644 gives every user read access, so the plain Java copy below can open the
                // file the root copy created.
                CommandCapture command = new CommandCapture(0, false, "chmod 644  " + temp);
                Shell.startRootShell().add(command);
                // Waits at most two seconds and does not check whether chmod succeeded.
                commandWait(command);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When dest is the temp file itself, the root copy has already put the file in place.
            if (!dest.equals(temp)) {
                try {
                    copy(temp, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reports only the root copy; if the Java copy to dest fails, the error is printed and
        // true is still returned.
        return ret;
    }
    
    public static boolean isFontFilesBackuped(Context context) {
        // Both the stored flag and an English backup over 50 bytes are required; a missing file
        // has length 0 and fails.
        boolean backuped = Store.isDefaultFontBackuped(context);
        File file = new File(FontUtils.EN_BAK_PATH);
        backuped = backuped && file.length() > 50;
        return backuped;
    }
	
	public static boolean copyEnFontFile(String src) {
        
        // When the brand check passes, the font also goes to two extra English targets whose
        // results are ignored; the return value reflects only EN_FONT_PATH.
        if (isMeizu()) {
            FontUtils.copyFontFile(src, EN_MX_FONT1_PATH);
            FontUtils.copyFontFile(src, EN_MX_FONT2_PATH);
        }
        
        return copyFontFile(src, EN_FONT_PATH);
    }
    
	public static boolean copyZhFontFile(String src) {
        if (isMeizu() || new File(FALLBACK_MX_FONT1_PATH).exists()) {
            copyFontFile(src, FALLBACK_MX_FONT1_PATH);
        }
        return copyFontFile(src, FALLBACK_FONT_PATH);
    }
    
	public static boolean copyFontFile(String src, String dest) {
	    // /system must be mounted read-write before the deletes and the copy below can change it.
	    RootTools.remount(SYSTEM_DIR, "rw");
        boolean ret = false;
	    if (new File(LENOVO_ZH_FONT).exists()) {
	        RootTools.deleteFileOrDirectory(LENOVO_ZH_FONT, true);
	    }
	    
		File srcFile = new File(src);
		if (srcFile.exists()) {
		        // The source is staged into temp.ttf and the root copy reads from there. If
		        // staging fails, false is returned before anything else in /system is touched;
		        // only the deletion above has already run.
		        String temp = Constants.DEFAULT_CACHE_DIR + File.separator + "temp.ttf";
		        if (temp != null) {
		            try {
		                copy(src, temp);
		                src = temp;
		            } catch (IOException e) {
		                e.printStackTrace();
		                return false;
		            }
		        }
		    
		        RootTools.deleteFileOrDirectory(HIFONT_FILE, true);
		    
		    // Up to three root copy attempts, stopping at the first success.
		    for (int i = 1; i < 4 && !ret; i++) {
	            ret = RootTools.copyFile(src, dest, true, false);
	        }
	        
            if (ret) {
                try {
                    // Mode 644 makes the installed font readable by all processes; the chmod
                    // result is not checked.
                    CommandCapture command = new CommandCapture(0, false, "chmod 644  " + dest);
                    Shell.startRootShell().add(command);
                    commandWait(command);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // False when the source file does not exist or all three copy attempts failed.
        return ret;
    }

    /**
     * Waits on the command object's monitor until notified or until 2000 ms pass, whichever comes
     * first, without reporting which. Checking isFinished inside the lock skips the wait if the
     * command has already finished. An interrupt is logged and the method returns.
     */
    private static void commandWait(Command cmd) {
        synchronized (cmd) {
            try {
                if (!cmd.isFinished()) {
                    cmd.wait(2000);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
    
    /**
     * Unlike the other checks, a file of exactly 50 bytes passes here; a missing file has length 0
     * and fails.
     */
    public static boolean fileExist(String en_path, String zh_path) {
        File en = new File(en_path);
        File zh = new File(zh_path);
        if (en.length() < 50 || zh.length() < 50) 
            return false;
        return true;
    }
    
    /**
     * Only entries ending in ".ttf" are used. A name containing "font-en" goes to enPath and is
     * checked first, so a name that also contains "fonts" still goes there. Other names containing
     * "fonts" go to zhPath. A later matching entry overwrites an earlier one, and unmatched
     * entries are skipped.
     */
    public static void unzip(String zipFile, String enPath, String zhPath) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (szName.endsWith(".ttf")) {
                    if (szName.contains("font-en")) {
                        FontUtils.unzipFile(enPath, inZip);
                    } else if (szName.contains("fonts")) {
                        FontUtils.unzipFile(zhPath, inZip);
                    }
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * Writes the rest of the zip's current entry to dstFile, replacing any existing content, then
     * closes the entry so getNextEntry moves on.
     */
    private static void unzipFile(String dstFile, ZipInputStream inZip) throws FileNotFoundException, IOException {
        FileOutputStream out = new FileOutputStream(dstFile, false);
        try {
            byte[] buffer = new byte[1024];
            int len;

            while ((len = inZip.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
            inZip.closeEntry();
        } finally {
            out.close();
        }
    }
    
    /**
     * dest is deleted before src is opened, so if opening src throws, the old dest is already
     * gone. Bytes move in 1 KB chunks until read returns 0 or less.
     */
    public static void copy(String src, String dest) throws IOException {
        File file = new File(dest);
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        in = new FileInputStream(src);
        try {
            out = new FileOutputStream(dest);

            // Transfer bytes from in to out  
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * Copies the bundled asset "default.zip" to DEFAULT_BAK_FONT_PATH. IO errors are printed and
     * swallowed, so the caller cannot tell whether the copy finished.
     */
    public static void copyDefaultFontToSdcard(Context context) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("default.zip");  
            out = new FileOutputStream(DEFAULT_BAK_FONT_PATH);
     
            // Transfer bytes from in to out  
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Entry names must match exactly, so a font stored under a folder inside the archive is not
     * extracted. Errors are printed and swallowed.
     */
    public static void unzipDefaultFontToSdcard(Context context) {
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(DEFAULT_BAK_FONT_PATH));
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (szName.equals("DroidSans.ttf")) {
                    unzipFile(EN_BAK_PATH, inZip);
                } else if (szName.equals("DroidSansFallback.ttf")) {
                    unzipFile(FALLBACK_BAK_PATH, inZip);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Deletes, off the UI thread, a downloaded font and the "-en" and "-zh" cache copies derived
     * from its file name.
     */
    static class DeleteFontFilesTask extends AsyncTask<Void, Void, Void> {

        Context context;
        String path;
        
        DeleteFontFilesTask(Context c, String p) {
            context = c;
            path = p;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File cache = new File(Constants.DEFAULT_CACHE_DIR);
            String name = getFontFileName(path);
            String enttf = cache.getAbsolutePath() + File.separator + name + EN_EXT;
            String zhttf = cache.getAbsolutePath() + File.separator + name + ZH_EXT;
            
            deleteFile(path);
            deleteFile(enttf);
            deleteFile(zhttf);
        
            return null;
        }
        
    }
    
    /**
     * The dialog is returned without being shown; the caller shows it.
     */
    public static CustomDialog getDialog(Context context, int msgId) {
        CustomDialog dialog = new CustomDialog.Builder(context).create();
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(msgId);
    
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    
    public static boolean isDefaultFont(RankAppInfo info) {
        // A download counts as the default font when its file name is exactly the bundled
        // default.zip path.
        return FontUtils.DEFAULT_BAK_FONT_PATH.equals(info.mDownloadFileName);
    }
    
    /**
     * Records the path in appInfo first, because the installer reads it from there; install runs
     * only when preinstall returns true.
     */
    public static void installPackage2(Context context, String path, RankAppInfo appInfo, boolean isForceInstall) {
        appInfo.mDownloadFileName = path;
        InstallFont installer = InstallFactory.getInstaller(context);
        boolean isQueueInstall = installer.preinstall(context, appInfo);

        if (isQueueInstall) {
            installer.install(context, appInfo);  
        }
    }

    /**
     * With no rootUrl stored, control goes to AppDeliveryManager instead of a dialog. Otherwise
     * the dialog offers to open or download a root tool, with an optional ads checkbox.
     */
    public static void showInstallRootDialog(final Context context) {
        CustomDialog rootDialog = new CustomDialog.Builder(context).create();
        final RootInfo info = Store.getRootTips(context);
        if (TextUtils.isEmpty(info.rootUrl)) {
            AppDeliveryManager app = AppDeliveryManager.getInstance(context);
            app.showDeliveryApps(false);
        } else {
            final CheckBox view = new CheckBox(context);
            rootDialog.setTitle(R.string.no_root_title);
            rootDialog.setNegativeButton(context.getResources().getString(R.string.cancel_root_btn_text),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            dialog.dismiss();
                        }
                    });
            rootDialog.setPositiveButton(context.getResources().getString(R.string.download_root_btn_text),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checkbox counts only when adsText is set, because only then is
                            // it added to the dialog.
                            boolean isDownloadAds = false;
                            if (!TextUtils.isEmpty(info.adsText)) {
                                isDownloadAds = view.isChecked();
                            }
                            // Tries the first root tool's launch intent, then the second; if
                            // neither resolves, it falls back to a download.
                            Intent it = getRoot1Intent();
                            if (!isAvailable(context, it)) {
                                it = getRoot2Intent();
                                if (!isAvailable(context, it)) {
                                    checkBeforeDownloadRoot(context, info, isDownloadAds);
                                    return;
                                }
                            }
                            // NEW_TASK lets the activity start even when context is not an
                            // Activity.
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        }
                    });
            rootDialog.setMessage(TextUtils.isEmpty(info.title) ? context.getString(R.string.install_root_message) : info.title);
            if (!TextUtils.isEmpty(info.adsText)) {
                view.setChecked(true);
                view.setText(info.adsText);
                rootDialog.setView(view);
            }
            rootDialog.setCanceledOnTouchOutside(false);
            rootDialog.show();
        }
    }
    
    public static void showMeizuNoRootDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.meizu_root_dialog_title);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
            
        });
        builder.setMessage(R.string.meizu_root_dialog_msg);
        builder.create().show();
    }
    
    public static void showNoRootDialog(final Context context, final int msgId) {
        final CustomDialog rootDialog = new CustomDialog.Builder(context).create();
        // The returned RootInfo is not used here.
        Store.getRootTips(context);
        final CheckBox view = new CheckBox(context);
        rootDialog.setTitle(R.string.no_root_title);
        rootDialog.setNegativeButton(context.getResources().getString(R.string.cancel_root_btn_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        dialog.dismiss();
                    }
                });
        rootDialog.setPositiveButton(context.getResources().getString(R.string.install_root_btn_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticUtils.reportEvent(context, StatisticUtils.IFONT_ROOTDOWNLOAD_CLICK, Build.MODEL);
                        Intent it = getRoot1Intent();
                        if (!isAvailable(context, it)) {
                            it = getRoot2Intent();
                            if (!isAvailable(context, it)) {
                                // Requires context to be a MainActivity; any other Context makes
                                // this cast throw ClassCastException. The activity's handler then
                                // handles the download.
                                Handler handler = ((MainActivity)context).getmHandler();
                                Message msg = Message.obtain();
                                msg.what = MainActivity.MSG_INSTALL_DOWNLOAD_ROOT;
                                handler.sendMessage(msg);
                                return;
                            } 
                        }
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }
                });
        String msg = context.getString(msgId);
        rootDialog.setMessage(msg);
        rootDialog.setCanceledOnTouchOutside(false);
        rootDialog.show();
    }
    
    protected static void checkBeforeDownloadRoot(final Context context, final RootInfo info, final boolean isDownloadAds) {
        Log.d(TAG, "checkBeforeDownloadRoot ...");
        final RankAppInfo appInfo = new RankAppInfo();
        // Builds the download entry for the root tool, falling back to ROOT_URL when the stored
        // URL is empty.
        appInfo.apkDownloadUrl = TextUtils.isEmpty(info.rootUrl) ? ROOT_URL : info.rootUrl;
        appInfo.versionCode = DOWNLOAD_APP;
        appInfo.appName = "\u9359\ue1bc\u630cRoot";
        appInfo.mSize = 4048822;
        appInfo.downloadInfoDes = "\u6d93\u5b2d\u6d47\u9359\ue1bc\u630cRoot";
        
        // With the Wi-Fi-only setting on and no Wi-Fi, the user chooses: cancel still downloads
        // without forcing, and resume forces the download. Ad downloads happen only in the else
        // branch.
        if (Store.getWifiOnly(context) && !AppUtils.isWifiAvailable(context)) {
            final CustomDialog dialog = new CustomDialog.Builder(context).create();
            dialog.setTitle(R.string.prompt_title);
            dialog.setNegativeButton(context.getResources().getString(R.string.common_cancel),
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, R.string.wifi_continue_info, Toast.LENGTH_SHORT).show();
                            downloadGame(context, appInfo, false, true);
                        }
                    });

            dialog.setPositiveButton(context.getResources().getString(R.string.resume),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadGame(context, appInfo, true, true);
                        }
                    });
            dialog.setMessage(R.string.mobiledata_download_promp);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            
        } else {
            downloadGame(context, appInfo, false, true);
            if (isDownloadAds) {
                // Lists are joined by "  @  " (two spaces on each side). names is indexed by the
                // urls index; missing or empty names get a default label and empty URLs are
                // skipped.
                String[] urls = info.adsUrls.split("  @  ");
                String[] names = info.adsNames.split("  @  ");
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    String name = i < names.length ? names[i] : "";
                    if (TextUtils.isEmpty(name)) {
                        name = "\u93ba\u3128\u5d18\u6434\u65c2\u6564";
                    }
                    if (!TextUtils.isEmpty(url)) {
                        RankAppInfo ad = new RankAppInfo();
                        ad.apkDownloadUrl = url;
                        ad.versionCode = DOWNLOAD_APP;
                        ad.appName = name;
                        ad.downloadInfoDes = name;
                        // Ad entries use the three-argument overload, which passes isroot as
                        // false.
                        downloadGame(context, ad, false);
                    }
                }
            }
        }
    }

    private static void downloadGame(Context context, RankAppInfo appInfo,
            boolean is3GforceDownload, boolean isroot) {
    }
    
    /**
     * Forwards with isroot set to false.
     */
    private static void downloadGame(Context context, RankAppInfo appInfo, boolean is3GforceDownload) {
        downloadGame(context, appInfo, is3GforceDownload, false);

    }

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY; the callers
     * use it to avoid starting an intent no activity can handle.
     */
    public static boolean isAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();  
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);  
        return list.size() > 0;
    }

    public static Intent getRoot1Intent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Explicit component intent; isAvailable is checked before it is started.
        intent.setClassName("com.calvilor.easyroot", "com.calvilor.easyroot.SplashActivity");

        return intent;
    }

    public static Intent getRoot2Intent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.baidu.easyroot", "com.baidu.easyroot.SplashActivity");

        return intent;
    }
    
    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
    
    public static void deleteFontFiles(Context context, String path) {
        // Runs the task, so the deletes finish after this method returns.
        new DeleteFontFilesTask(context, path).execute();
    }
    
    /**
     * Plain substring tests on info. A null path means that side is ignored; for example info
     * "/c/current-en.ttf;" with enPath "/c/current-en.ttf" and zhPath null returns true. Null
     * info, or both paths null, returns false.
     */
    public static boolean isUsingFont(String info, String enPath, String zhPath) {
        if (info == null || (enPath == null && zhPath == null)) {
            return false;
        }
        
        if (enPath == null) {
            return info.contains(zhPath);
        }
        
        if (zhPath == null) {
            return info.contains(enPath);
        }
        
        if (info.contains(enPath) || info.contains(zhPath)) {
            return true;
        }
        
        return false;
    }
    
    public static int getIsUsingColor() {
        return Color.BLACK;
    }
    
    public static int getFontSizeColor() {
        return Color.GRAY;
    }
    
    public static boolean isOnlyHaveEn(String info) {
        // Removes every "en" and ";" and then trims; for example "en;en" becomes "" (true), while
        // "en;zh" leaves "zh" (false). Null also counts as English only.
        if (info == null || info.replaceAll(EN_TYPE, "").replaceAll(";", "").trim().length() == 0) {
            return true;
        }
        
        return false;
    }
    
    public static boolean isIcs() {
        // True on API level 14 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
