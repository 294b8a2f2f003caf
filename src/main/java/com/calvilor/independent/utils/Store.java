/*
 * Reads and writes app settings as static helpers over one private SharedPreferences file named
 * setting_pref. Setters write one key, or a group of keys through one editor, and commit
 * synchronously; most return commit's success flag. Getters return a fixed default when a key was
 * never written, usually an empty string, false or 0.
 */
package com.calvilor.independent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvilor.independent.model.RootInfo;

public class Store {
	private static final String TAG = "Store";
	private static final String PREF_NAME = "setting_pref";

	private static final String PREF_ROOT_TITLE = "root_title";
	private static final String PREF_ROOT_URL = "root_url";
	private static final String PREF_ROOT_ADS_TEXT = "root_ads_title";
	private static final String PREF_ROOT_ADS_NAME = "root_ads_name";
	private static final String PREF_ROOT_ADS_URLS = "root_ads_urls";
	
	
	private static final String PREF_APP_CHANNEL = "app_channelqq";
	private static final String PREF_WIFI_ONLY = "wifi_only";

	private static final String PREF_UPDATE_CHECK_TIME = "update_check_time";
	private static final String PREF_IGNORE_UPDATE_VERSION = "ignore_update_version";

	private static final String PREF_HW_SHOWING_DIALOG = "hw_dialog_show";
	private static final String PREF_MIUI_SHOWING_DIALOG = "miui_dialog_show";

	private static final String PREF_FONT_PKG_NAME = "font_pkg_name";
	private static final String PREF_FONT_BACKUP_STATE = "font_backup_state";

	private static final String PREF_MIUI_THEME_INDEX = "miui_theme_index";

	private static final String PREF_SERVER_CONFIGS = "server_configs";
	
	
	
	private static final String PREF_ROOT_DOWNLOAD_ID = "root_download_id";
	private static final String PREF_FONT_DOWNLOAD_ID = "font_download_id";

	// 记录当前设置到系统的字体MD5，key值分类
	private static final String PREF_CURRENT_EN_MD5 = "current_en_md5";
	private static final String PREF_CURRENT_ZH_MD5 = "current_zh_md5";
	private static final String PREF_SERVERCONFIGS_CHECK_TIME = "server_configs_checktime";

	/**
	 * Every helper goes through this, so all keys share the one private file named by PREF_NAME.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static boolean getWifiOnly(Context context) {
		return getPreferences(context).getBoolean(PREF_WIFI_ONLY, false);
	}

	/**
	 * Returns the commit result, false when the write to storage failed.
	 */
	public static boolean setWifiOnly(Context context, boolean wifiOnly) {
		return getPreferencesEditor(context).putBoolean(PREF_WIFI_ONLY,
				wifiOnly).commit();
	}
	
	
	
	
	
	
	

	// 写rootinfo，至preference
	public static boolean setRootInfo(Context context, RootInfo rootInfo) {
		// All five root fields go through one editor and one commit, so they are saved together or
		// not at all.
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putString(PREF_ROOT_TITLE, rootInfo.title);
		editor.putString(PREF_ROOT_URL, rootInfo.rootUrl);
		
		editor.putString(PREF_ROOT_ADS_TEXT, rootInfo.adsText);
		editor.putString(PREF_ROOT_ADS_NAME, rootInfo.adsNames);
		editor.putString(PREF_ROOT_ADS_URLS, rootInfo.adsUrls);
		return editor.commit();
	}

	/**
	 * Writes empty strings instead of removing the keys, so getRootTips afterwards returns the
	 * same all-empty RootInfo as when nothing was ever stored.
	 */
	public static boolean clearRootTips(Context context) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putString(PREF_ROOT_TITLE,"");
		editor.putString(PREF_ROOT_URL,"");
		
		editor.putString(PREF_ROOT_ADS_TEXT,"");
		editor.putString(PREF_ROOT_ADS_NAME,"");
		editor.putString(PREF_ROOT_ADS_URLS,"");
		return editor.commit();
	}
	
	/**
	 * Always builds a new RootInfo; a key that was never written becomes an empty string, never
	 * null.
	 */
	public static RootInfo getRootTips(Context context) {
		SharedPreferences pref = getPreferences(context);
		RootInfo info = new RootInfo();
		info.adsNames = pref.getString(PREF_ROOT_ADS_NAME,"");
		info.adsText = pref.getString(PREF_ROOT_ADS_TEXT,"");
		info.adsUrls = pref.getString(PREF_ROOT_ADS_URLS,"");
		
		info.rootUrl = pref.getString(PREF_ROOT_URL,"");
		info.title = pref.getString(PREF_ROOT_TITLE,"");
		return info;
	}
	
	
	

	/**
	 * The time is stored as given; this class does not read its unit.
	 */
	public static boolean setUpdateCheckTime(Context ctx, long time) {
		return getPreferencesEditor(ctx).putLong(PREF_UPDATE_CHECK_TIME, time)
				.commit();
	}

	public static long getUpdateCheckTime(Context ctx) {
		return getPreferences(ctx).getLong(PREF_UPDATE_CHECK_TIME, 0);
	}

	/**
	 * Defaults to true, so the dialog shows until the user opts out.
	 */
	public static boolean isShowingHuaweiConfirmDialog(Context ctx) {
		return getPreferences(ctx).getBoolean(PREF_HW_SHOWING_DIALOG, true);
	}

	public static void updateHuaweiConfirmDialogStatus(Context context,
			boolean isChecked) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		// Stores the inverse of the checkbox, so checked means do not show again; the commit
		// result is discarded.
		editor.putBoolean(PREF_HW_SHOWING_DIALOG, !isChecked).commit();
	}

	public static boolean isShowingMiuiConfirmDialog(Context ctx) {
		return getPreferences(ctx).getBoolean(PREF_MIUI_SHOWING_DIALOG, true);
	}

	public static void updateMiuiConfirmDialogStatus(Context context,
			boolean isChecked) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putBoolean(PREF_MIUI_SHOWING_DIALOG, !isChecked).commit();
	}

	public static int getMiuiThemeIndex(Context ctx) {
		// Each call advances a saved counter and returns it, giving 1 to 10 in turn: stored 0 or
		// none returns 1, stored 9 returns 10, and stored 10 resets to 0 and returns 1.
		int index = 0;

		SharedPreferences pref = getPreferences(ctx);
		index = pref.getInt(PREF_MIUI_THEME_INDEX, 0);
		if (index > 9) {
			index = 0;
		}

		index++;
		pref.edit().putInt(PREF_MIUI_THEME_INDEX, index).commit();

		return index;
	}

	public static void saveInstallFontPackageName(Context ctx,
			String fontPkgName) {
		getPreferencesEditor(ctx).putString(PREF_FONT_PKG_NAME, fontPkgName)
				.commit();
	}

	public static String getInstallFontPackageName(Context ctx) {
		// Defaults to null, unlike the other string getters, so callers must handle a font package
		// name that was never saved.
		return getPreferences(ctx).getString(PREF_FONT_PKG_NAME, null);
	}

	public static String getIgnoreUpdateVersion(Context context) {
		return getPreferences(context).getString(PREF_IGNORE_UPDATE_VERSION,
				"");
	}

	public static boolean setIgnoreUpdateVersion(Context context, String version) {
		return getPreferencesEditor(context).putString(
				PREF_IGNORE_UPDATE_VERSION, version).commit();
	}

	public static String getAppChannel(Context ctx) {
		return getPreferences(ctx).getString(PREF_APP_CHANNEL, "");
	}

	public static boolean setAppChannel(Context ctx, String id) {
		Log.d(TAG, "setAppChannel:" + id);
		return getPreferencesEditor(ctx).putString(PREF_APP_CHANNEL, id)
				.commit();
	}

	/**
	 * False until setDefaultFontBackuped has run; nothing in this class sets it back to false.
	 */
	public static boolean isDefaultFontBackuped(Context ctx) {
		return getPreferences(ctx).getBoolean(PREF_FONT_BACKUP_STATE, false);
	}

	public static void setDefaultFontBackuped(Context ctx) {
		getPreferencesEditor(ctx).putBoolean(PREF_FONT_BACKUP_STATE, true)
				.commit();
	}

	public static String getServerConfigs(Context ctx) {
		return getPreferences(ctx).getString(PREF_SERVER_CONFIGS, "");
	}

	/**
	 * The whole configuration string is logged at debug level before it is saved.
	 */
	public static boolean setServerConfigs(Context ctx, String serverconfig) {
		Log.d(TAG, "setserverConfigs:" + serverconfig);
		return getPreferencesEditor(ctx).putString(PREF_SERVER_CONFIGS,
				serverconfig).commit();
	}

	/*
	 * 上次从服务端拉取配置的时间
	 */
	public static long getServerConfigsCheckTime(Context context) {
		// 0 means no fetch time has been saved.
		return getPreferences(context).getLong(PREF_SERVERCONFIGS_CHECK_TIME, 0);
	}

	public static boolean setServerConfigsCheckTime(Context context,
			long checkTime) {
		Log.d(TAG, "setPopAdsLastCheckTime, checkTime:" + checkTime);
		return getPreferencesEditor(context).putLong(
				PREF_SERVERCONFIGS_CHECK_TIME, checkTime).commit();
	}

	public static boolean setRootDownloadID(Context context, long id) {
		return getPreferencesEditor(context)
				.putLong(PREF_ROOT_DOWNLOAD_ID, id).commit();
	}

	public static long getRootDownloadID(Context context) {
		// 0 is returned when no download ID is saved.
		return getPreferences(context).getLong(PREF_ROOT_DOWNLOAD_ID, 0);
	}

	public static boolean setFontConDownloadID(Context context, long id) {
		return getPreferencesEditor(context).putLong(PREF_FONT_DOWNLOAD_ID, id)
				.commit();
	}

	public static long getFontConDownloadID(Context context) {
		return getPreferences(context).getLong(PREF_FONT_DOWNLOAD_ID, 0);
	}

	/**
	 * The English and Chinese digests are saved by separate commits, so one can be updated while
	 * the other is not.
	 */
	public static void setSystemEnMd5(Context context, String enmd5) {
		getPreferencesEditor(context).putString(PREF_CURRENT_EN_MD5, enmd5)
				.commit();
	}

	public static String getSystemEnMd5(Context context) {
		return getPreferences(context).getString(PREF_CURRENT_EN_MD5, "");
	}

	public static void setSystemZhMd5(Context context, String zhmd5) {
		getPreferencesEditor(context).putString(PREF_CURRENT_ZH_MD5, zhmd5)
				.commit();
	}

	public static String getSystemZhMd5(Context context) {
		return getPreferences(context).getString(PREF_CURRENT_ZH_MD5, "");
	}

}
