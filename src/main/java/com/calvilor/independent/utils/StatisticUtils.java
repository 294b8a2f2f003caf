/*
 * Holds the event keys the app reports and forwards each report to the StatService analytics
 * library. Each constant is meant as the key argument of reportEvent.
 */
package com.calvilor.independent.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class StatisticUtils {
	public static final String TAG = "StatisticUtils";

	public static final String IFONT_NO_ROOT = "noRoot";
	public static final String IFONT_MORE_FONT = "moreFontClick";
	public static final String IFONT_INSTALL_CLICK = "installClick";
	public static final String IFONT_INSTALL_SUCCESS = "installSuccess";
	public static final String IFONT_INSTALL_FAIL = "installFail";
	public static final String IFONT_MORE_FONT_DOWNLOADREQUEST = "moreFontDownloadRequest";
	public static final String IFONT_MORE_FONT_DOWNLOADSUCCESS = "moreFontDownloadSuccess";
	public static final String IFONT_NETWORK_TYPE = "networkType";
	public static final String IFONT_ROOTDOWNLOAD_CLICK = "rootDownloadClick";

	public static final String IFONT_ROOTDOWNLOAD_REQUEST = "rootDownloadRequest";

	public static final String IFONT_USE_DECLARATION = "useDeclarationClick";
	public static final String IFONT_STORAGE_INSUFFICIENT = "storageInSufficien";

	public static final String IFONT_ROOTDOWNLOAD_SUCCESS = "rootDownloadSuccess";

	/**
	 * Passes the key and label unchanged, with the given context, to StatService.onEvent; nothing
	 * is filtered or batched here.
	 */
	public static void reportEvent(Context context, String key, String label) {
		StatService.onEvent(context, key, label);
	}
}
