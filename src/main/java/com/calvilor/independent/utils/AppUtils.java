/*
 * Gives static helpers for the network state, the packing channel, package state, the device id,
 * the app's version code and internal storage size. The three network checks share
 * getActiveNetwork, so each one reads the connection state again when it is called. The channel is
 * read from the raw resource once and then served from Store.
 */
package com.calvilor.independent.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorvivio.android.font.bympzhxs.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Facts about the device and the app that requests and the install checks need.
 */
public class AppUtils {
	private static final String TAG = "AppUtils";

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null system service counts as having no network, so the callers below return "none" or
		// false instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * "wifi", "mobile" or "other" for the connected network, "none" when not connected.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			// Types other than Wi-Fi and mobile, such as Ethernet, are reported as "other".
			return "other";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The channel the app was packed for: res/raw/channel, read once and then kept in Store.
	 */
	public static String getAppChannel(Context context) {
		String channel = Store.getAppChannel(context);
		// An empty stored value means the channel has not been read yet, so the raw resource is
		// read and the result is stored.
		if (TextUtils.isEmpty(channel)) {
			try {
				InputStream in = context.getResources().openRawResource(R.raw.channel);
				byte[] buf = new byte[64];
				int len = in.read(buf);
				in.close();
				// At most 64 bytes are read in one read call. An empty resource gives -1 here and
				// so an empty string.
				channel = len > 0 ? new String(buf, 0, len, "UTF-8").trim() : "";
			} catch (IOException e) {
				Logger.e(TAG, e);
			}
			if (TextUtils.isEmpty(channel)) {
				// An unreadable or empty resource falls back to the default channel, and that
				// default is stored as well, so the resource is not read again later.
				channel = Constants.DEFAULT_CHANNEL;
			}
			Store.setAppChannel(context, channel);
		}
		return channel;
	}

	public static String getChannelID() {
		// Always returns the built-in default, not the value that getAppChannel reads and stores.
		return Constants.DEFAULT_CHANNEL;
	}

	/**
	 * True when the package is installed but switched off; a missing package is not disabled.
	 */
	public static boolean pkgDisabled(PackageManager pm, String packageName) {
		try {
			return !pm.getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The device's Android id, or null when it has none.
	 */
	public static String getChunleiUid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package not being found gives "0" instead of an exception.
			return "0";
		}
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are long, so the product does not overflow on large storage; for example
		// 2,097,152 free blocks of 4,096 bytes give 8 GiB.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
}
