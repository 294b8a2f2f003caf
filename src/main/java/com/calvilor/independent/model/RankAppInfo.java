/*
 * Plain data holder for one ranked app's download, name and version details.
 */
package com.calvilor.independent.model;

public class RankAppInfo {
	public String apkDownloadUrl, appName, packageName, versionName,
			downloadInfoDes;
	public int versionCode, mSize;
	public String mDownloadFileName;
}
