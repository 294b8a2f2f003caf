/*
 * Device-specific way to prepare, install a downloaded font, and restore fonts.
 */
package com.calvilor.independent;

import android.content.Context;

import com.calvilor.independent.model.RankAppInfo;

public interface InstallFont {

	void install(Context context, RankAppInfo info) ;
	boolean preinstall(Context ctx, RankAppInfo info) ;
	void restore(Context context);
	
}
