/*
 * Application-wide singleton that prepares and applies font packages and hands APK files to the
 * system installer, with static helpers for app flags and zip extraction. Applying a font runs in
 * steps that share the instance's font fields: setFontData records the package and fixes the cache
 * paths, unzipFontFile extracts the English and Chinese font files there, copyFontFiles copies
 * them into place, and storeCurrentFontMd5 saves their digests through Store. installFont does a
 * similar extract-and-copy in one call, using cache names taken from the package file. Both
 * install paths check free internal storage first and open DialogActivity when it is short.
 */
package com.calvilor.independent.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calvilor.independent.DialogActivity;
import com.calvilor.independent.model.RankAppInfo;
import com.dorvivio.android.font.bympzhxs.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * PackageUtils provides a set of interface to operate package.
 */
public final class PackageUtils {
	private static final String TAG = "PackageUtils";
	public static final int INSTALL_SUCCEED = 0;
	public static final int INSTALL_INSUFFICIENT_STORAGE = 1;
	public static final int INSTALL_INVALID_PACKAGE = 2;
	public static final int INSTALL_INTERNAL_ERROR = 3;

	private static final int INSTALL_ALLOW_DOWNGRADE = 128;
	private static final int INSTALL_REPLACE_EXISTING = 2;
	private static final String INSTALL_SOURCE = "GameCenter";
	private static final long TIMEOUT_INTERVAL = 3 * 60 * 1000; // 3 minutes
	private static final int INSTALL_SUCCESS = 1;
	private static final int DELETE_SUCCEEDED = 1;
	private static final int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;

	private static PackageUtils mInstance;
	/**
	 * Names of packages whose install is in progress; static, so all callers share it, and it is
	 * read or changed only inside the synchronized start and end methods below.
	 */
	private static ArrayList<String> mInstallingPackages = new ArrayList<String>();
	// the app context.
	private Context mContext;

	// 当前的字体设置到系统时，记录的一些数据
	private RankAppInfo mInfo;
	/**
	 * Font state written by setFontData and read by unzipFontFile, copyFontFiles and
	 * storeCurrentFontMd5; these fields are null or zero until setFontData runs, so it must be
	 * called first.
	 */
	private String mFontType;
	private String mApkPath;
	private int mFontSize;
	private String mZhFontPath;
	private String mEnFontPath;

	private PackageInstallListener mListener;

	/**
	 * Keeps the application context so the long-lived singleton holds no Activity; the context
	 * from the first call is used from then on.
	 */
	public static synchronized PackageUtils instance(Context context) {
		if (mInstance == null) {
			mInstance = new PackageUtils(context.getApplicationContext());
		}

		return mInstance;
	}

	private PackageUtils(Context context) {
		mContext = context;
	}

	/**
	 * according the ApplicationInfo,tell whether the app is system app.
	 * 
	 * @param appInfo
	 * @return
	 */
	public static boolean isSystemApp(ApplicationInfo appInfo) {
		return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * according the ApplicationInfo,tell whether the app is system update app.
	 * 
	 * @param appInfo
	 * @return
	 */
	public static boolean isSystemUpdateApp(ApplicationInfo appInfo) {
		return ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
	}

	// 平台判断，判断平台是否是易平台
	public static boolean isYiPlatform(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appInfo = null;
		// The lookup succeeds only if the named package is installed; otherwise the
		// NameNotFoundException is printed, appInfo stays null and the method returns false.
		try {
			// 若系统中安装了 com.baidu.bsf.system，就可以确定为易平台
			appInfo = pm.getApplicationInfo("com.baidu.bsf.system", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo != null;
	}

	/**
	 * tell whether the current app is a system app or an updated system app.
	 * 
	 * @param ctx
	 *            the context of the current app
	 * @return true if it is a system app, otherwise return false.
	 */
	public static boolean isSystemApp(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
			Logger.d(TAG, "" + ex);
		}

		// Either flag counts, so a preinstalled app and a preinstalled app that was later updated
		// both give true; a failed lookup gives false.
		return appInfo != null
				&& (isSystemApp(appInfo) || isSystemUpdateApp(appInfo));
	}

	/**
	 * Uninstall the given pkg. Does nothing.
	 * 
	 * @param packageName
	 *            Package name.
	 * @param flags
	 *            Uninstall flags.
	 * @return always true.
	 */
	public boolean unInstallPackage(String packageName, int flags) {
		return true;
	}

	static boolean storageSufficient() {
		long availSize = AppUtils.getAvailableInternalMemorySize();
		long totalSize = AppUtils.getTotalInternalMemorySize();
		Log.e(TAG, "storageInsufficient, availSize = " + availSize
				+ ", totalSize = " + totalSize
				+ ", 500MB = 524288000, totalSize / 10 = " + totalSize / 10);
		// Free space must exceed the smaller of 60 MiB and a tenth of the total, taking sizes as
		// bytes as the constant does: with 32 GiB total the threshold is 60 MiB (62914560); with
		// 400 MiB total it is 40 MiB.
		long dest = Math.min(60 * 1024 * 1024, totalSize / 10);
		if (availSize > dest) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Install a given package with the system installer.
	 * 
	 * @param pkgPath
	 *            The package file to install.
	 * @param pkgName
	 *            The package name.
	 * @param versionCode
	 *            The package version code.
	 * @return INSTALL_SUCCEED when the installer was started, otherwise -1.
	 */
	@SuppressWarnings("deprecation")
	public int installPackage(String pkgPath, String pkgName,
			int versionCode) {
		Logger.d(TAG, "installPackage, pkgPath = " + pkgPath);
		if (pkgPath == null)
			return -1;
		File file = new File(pkgPath);
		if (!file.exists()) {
			Toast.makeText(mContext, R.string.apk_not_exist, Toast.LENGTH_SHORT)
					.show();
			return -1;
		}

		// Checked after the file's existence, so a missing file reports apk_not_exist instead of
		// the storage message; on low storage the toast is shown and DialogActivity is started.
		if (!storageSufficient()) {
			Toast.makeText(mContext, R.string.install_fail_as_storage,
					Toast.LENGTH_SHORT).show();
			Intent it = new Intent(mContext, DialogActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
			return -1;
		}

		Logger.d(TAG, "install with intent");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required because mContext is an application context, not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(pkgPath)),
				"application/vnd.android.package-archive");
		Logger.d(TAG, "apk uri:" + Uri.fromFile(new File(pkgPath)));
		mContext.startActivity(intent);

		return INSTALL_SUCCEED;
	}

	/**
	 * getPackageArchiveInfo returns null when the file cannot be parsed, and this method passes
	 * that null on.
	 */
	private PackageInfo getPackageInfo(Uri packageURI) {
		final String archiveFilePath = packageURI.getPath();
		Logger.d(TAG, "package path: " + archiveFilePath);
		PackageInfo pkgInfo = mContext.getPackageManager()
				.getPackageArchiveInfo(archiveFilePath, 0);

		return pkgInfo;
	}

	public interface PackageInstallListener {
		/**
		 * the callback for package installed.
		 * 
		 * @param id
		 * @param pkgPath
		 * @param resultCode
		 */
		void packageInstalled(long id, String pkgPath, int resultCode);
	}

	/**
	 * Returns false and leaves the list unchanged when the name is already listed, so a second
	 * concurrent install of the same package is refused; a true result must be paired with
	 * endInstallGame or the name stays blocked.
	 */
	public synchronized boolean startInstallGame(String packageName) {
		Log.d(TAG, "startInstallGame, packageName = " + packageName);
		if (mInstallingPackages.contains(packageName)) {
			Logger.d(TAG, packageName
					+ " is already in the installing list.");
			return false;
		} else {
			mInstallingPackages.add(packageName);
			return true;
		}
	}

	public synchronized void endInstallGame(String packageName) {
		if (mInstallingPackages.contains(packageName)) {
			mInstallingPackages.remove(packageName);
		} else {
			Logger.d(TAG, packageName
					+ " is not in the installing list.");
		}
	}

	public RankAppInfo getRankAppInfo() {
		return mInfo;
	}

	/**
	 * 获取系统当前安装的到底是默认字体还是online字体
	 */
	public String getFontType() {
		return mFontType;
	}

	public String getZhFontPath() {
		return mZhFontPath;
	}

	/**
	 * 记录当前要设置的字体数据，并确定解压后的中英文字体文件路径。
	 * 
	 */
	public void setFontData(RankAppInfo info, String apkPath, int fontSize,
			String fontType) {
		this.mInfo = info;
		this.mApkPath = apkPath;
		this.mFontSize = fontSize;
		this.mFontType = fontType;
		// The same two cache file names serve every font, whereas installFont names its cache
		// files after the package.
		this.mEnFontPath = Constants.DEFAULT_CACHE_DIR + File.separator
				+ "current-en.ttf";
		this.mZhFontPath = Constants.DEFAULT_CACHE_DIR + File.separator
				+ "current-zh.ttf";
	}

	public boolean isDefaultFont() {
		return FontUtils.DEFAULT_BAK_FONT_PATH.equals(mApkPath);
	}

	/*
	 * 返回值 -1 apk 出错 -2 解压出错 -100 内置字体出错
	 */
	public int unzipFontFile() {
		Logger.d(TAG, "installPackage, mApkPath = " + mApkPath);

		// 对这个方法单独为获取恢复默认字体的做下特殊判断
		if (isDefaultFont()) {
			// 判断恢复默认字体成功之前，判断内部的字体文件是否存在
			// 这二个文件没有获取不到，直接回失败，小于50，也认为失败。
			File enBak = new File(FontUtils.EN_BAK_PATH);
			File zhBak = new File(FontUtils.FALLBACK_BAK_PATH);
			// Restoring the default font only checks that both backup files hold at least 50
			// bytes; a missing file has length 0 and also gives -100, and nothing is extracted on
			// this path.
			if (enBak.length() < 50 || zhBak.length() < 50) {
				return -100;
			}
			return 0;
		}

		// From here on the font is not the default one; an empty or null path, a missing package
		// file or low storage each return -1.
		if (TextUtils.isEmpty(mApkPath)) {
			return -1;
		}

		File file = new File(mApkPath);
		if (!file.exists()) {
			if (isDefaultFont()) { // 默认字体要先写到sdcard中
				FontUtils.copyDefaultFontToSdcard(mContext);
			} else {
				return -1;
			}
		}

		if (!storageSufficient()) {
			Intent it = new Intent(mContext, DialogActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
			return -1;
		}

		// Extraction is skipped when the cache files already exist, as FontUtils.fileExist judges;
		// otherwise an IOException from unzip becomes -2.
		boolean exists = FontUtils.fileExist(mEnFontPath, mZhFontPath);
		if (!exists) {
			// 当不存在文件时，判断，是否是恢复默认字体，如果是，再判断是否解压默认字体到sdcard
			if (isDefaultFont()) {
				FontUtils.unzipDefaultFontToSdcard(mContext);
			}

			try {
				FontUtils.unzip(mApkPath, mEnFontPath, mZhFontPath);
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
		}

		return 0;
	}

	/**
	 * Returns -1 for a null or missing path or low storage, -2 when unzip or a font copy fails,
	 * else 0.
	 */
	public int installFont(String pkgPath, String pkgName, int size) {
		Logger.d(TAG, "installPackage, pkgPath = " + pkgPath);

		if (pkgPath == null || !new File(pkgPath).exists()) {
			return -1;
		}

		if (!storageSufficient()) {
			Toast.makeText(mContext, R.string.install_fail_as_storage,
					Toast.LENGTH_SHORT).show();
			Intent it = new Intent(mContext, DialogActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
			return -1;
		}

		// unzip to sdcard
		File cacheDir = new File(Constants.DEFAULT_CACHE_DIR);

		// Cache names come from the package file, so each package keeps its own pair of files
		// ending in -en.ttf and -zh.ttf, and installing the same package again reuses them without
		// unzipping.
		String fontName = FontUtils.getFontFileName(pkgPath);
		String enttf = cacheDir.getAbsolutePath() + File.separator + fontName + "-en.ttf";
		String zhttf = cacheDir.getAbsolutePath() + File.separator + fontName + "-zh.ttf";
		try {
			// 如果不存在文件就解压文件
			boolean exists = FontUtils.fileExist(enttf, zhttf);
			if (!exists) {
				FontUtils.unzip(pkgPath, enttf, zhttf);
			}

			// The English copy runs first and its result is held, so the Chinese copy still runs
			// when it fails; the result is -2 unless both succeed, and any exception from unzip or
			// the copies also gives -2.
			boolean en = FontUtils.copyEnFontFile(enttf);
			if (!FontUtils.copyZhFontFile(zhttf) || !en) {
				return -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}

		return 0;
	}

	public boolean copyFontFiles(int size) {
		boolean retEn = false;
		boolean retZh = false;
		// TYPE_EN and TYPE_ZH copy and report one language only; any other size copies both, tries
		// the second even if the first failed, and succeeds only if both do.
		switch (size) {
		case FontUtils.TYPE_EN: // 无中文，只替换英文
			retEn = FontUtils.copyEnFontFile(mEnFontPath);
			return retEn;// 只返回英文复制的状态。
		case FontUtils.TYPE_ZH:
			retZh = FontUtils.copyZhFontFile(mZhFontPath);
			return retZh;// 只返回中文复制的状态。
		default:
			retEn = FontUtils.copyEnFontFile(mEnFontPath);
			retZh = FontUtils.copyZhFontFile(mZhFontPath);
			break;
		}
		return retEn && retZh;
	}

	// zip 解压方法
	public static void unzip(String zipFile, String location)
			throws IOException {
		// Extracts entries under location, which must end with a separator because entry paths are
		// joined by plain concatenation. Errors are logged and not thrown: failing to open the zip
		// returns at once, and a later failure stops extraction, keeping files already written.
		ZipInputStream zin;
		try {
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			zin = new ZipInputStream(new FileInputStream(zipFile));
		} catch (Exception e) {
			Log.e(TAG, "Unzip exception", e);
			return;
		}
		try {
			try {
				ZipEntry ze = null;
				File baseDir = new File(location);
				while ((ze = zin.getNextEntry()) != null) {
					// An entry whose canonical path leaves location, such as ../x, is logged and
					// skipped while the other entries are still extracted.
					if (!isWithinDirectory(baseDir, ze.getName())) {
						Log.e(TAG, "Skip zip entry outside target: "
								+ ze.getName());
						continue;
					}
					String path = location + ze.getName();
					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						FileOutputStream fout = new FileOutputStream(path,
								false);
						try {
							// Copies byte by byte until read returns -1 at the end of the current
							// entry; finally closes the output file even if a write fails.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							zin.closeEntry();
						} finally {
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unzip exception", e);
		}
	}

	private static boolean isWithinDirectory(File dir, String name)
			throws IOException {
		// Compares canonical paths so .. is resolved; adding the separator to the prefix stops a
		// sibling such as /data/fonts2 from matching base /data/fonts, while a target equal to
		// base is allowed.
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	public void storeCurrentFontMd5(int size) {
		// The language not computed for this size is stored as an empty string, so TYPE_EN saves
		// an English digest and clears any earlier Chinese one.
		String enMd5 = "";
		String zhMd5 = "";

		switch (size) {
		case FontUtils.TYPE_EN:
			enMd5 = Utils.calculateMD5(new File(mEnFontPath));
			break;
		case FontUtils.TYPE_ZH:
			zhMd5 = Utils.calculateMD5(new File(mZhFontPath));
			break;
		default:
			enMd5 = Utils.calculateMD5(new File(mEnFontPath));
			zhMd5 = Utils.calculateMD5(new File(mZhFontPath));
			break;
		}

		Store.setSystemEnMd5(mContext, enMd5);
		Store.setSystemZhMd5(mContext, zhMd5);
	}

}
