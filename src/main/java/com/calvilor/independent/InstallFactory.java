/*
 * Picks the font installer for the current device. When PackageUtils reports the platform, it uses
 * the root installer directly. Otherwise it lower-cases the build brand, manufacturer, model and
 * display strings and checks vendors in a fixed order; the first match wins, and NormalRootInstall
 * is the fallback. Some checks also look for a theme-manager app through PackageManager, and one
 * reads a system property by running the getprop command.
 */
package com.calvilor.independent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calvilor.independent.utils.PackageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class InstallFactory {

	@SuppressLint("DefaultLocale")
	private static String getBrand() {
		// Null build fields become "", so the contains and equals checks below need no null
		// checks.
		return Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
	}

	@SuppressLint("DefaultLocale")
	private static String getManufacturer() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER
				.toLowerCase();
	}

	@SuppressLint("DefaultLocale")
	private static String getModel() {
		return Build.MODEL == null ? "" : Build.MODEL.toLowerCase();
	}
	
	@SuppressLint("DefaultLocale")
	private static String getDisplay() {
		return Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase();
	}
	
	@SuppressLint("DefaultLocale")
	public static InstallFont getInstaller(Context context) {
		InstallFont installer = null;
		
		if (PackageUtils.isYiPlatform(context)) {
			installer = new NormalRootInstall();
		} else { 
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			String manufacturer = getManufacturer();
			String model = getModel();
			String brand = getBrand();
			// A matching name is not enough: the vendor theme manager must also be installed, or
			// this branch is dropped.
			boolean isHuawei = manufacturer.contains("huawei")
					|| brand.equals("huawei");
			PackageManager pm = context.getPackageManager();
			if (isHuawei && haveHwThemeManager(pm)) {
				isHuawei = true;
			} else {
				isHuawei = false;
			}
			
			boolean isXiaomi = false; 
			String display = getDisplay();
			// Any of three signs counts: the display string mentions the ROM, the brand and model
			// both match, or the theme manager app and its version property are both present.
			isXiaomi = display.contains("miui");
			if (!isXiaomi && brand.equals("xiaomi") && (model.contains("mi") || model.contains("1s"))) {
				isXiaomi = true;
			}
			
			if (!isXiaomi && isOtherMiuiRom(pm)) {
				isXiaomi = true;
			}
			
			if (isHuawei) {
				installer = new HuaweiInstall();
			} else if (isXiaomi) {
				installer = new MiuiInstall();
			} else if (manufacturer.contains("samsung")
					&& (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD)
					&& !model.contains("google")
					&& !model.contains("nexus")) {
				installer = new SamsungInstall();
			} else {
				installer = new NormalRootInstall();
			}
		}

		return installer;
	}
	
	/**
	 * Returns the first line printed by getprop, or null if the command cannot run; it is also
	 * null when getprop prints nothing.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec(
					"getprop " + propName);
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e("SystemProperty", "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e("SystemProperty", "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}
	
    private static boolean isOtherMiuiRom(PackageManager pm) {
    	boolean r = false;
    	
    	// Both the theme manager app and a non-empty ROM version property are required.
    	if (isMiui(pm)) {  
        // null or an empty line counts as absent.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) { 
            	r = true;
            }  
        }  

         return r;  
    }
    
    private static boolean isMiui(PackageManager pm) { 
         boolean r = false; 
         
            try {
                // A null launch intent means the package is absent or has no launcher activity.
                Intent i = pm.getLaunchIntentForPackage("com.android.thememanager");  
                if (i != null) {  
                	r = true ;  
                }
            } catch (Exception e) {
            }
            
            return r;  
   }

	
	private static boolean haveHwThemeManager(PackageManager packageManager) {
		boolean flag = true;
		try {
			Intent intent = packageManager
					.getLaunchIntentForPackage("com.huawei.android.thememanager");
			// A null intent skips the catch block and reaches the final return false.
			if (intent != null) {
				return flag;
			}
		} catch (Exception e) {
			// Only when the lookup throws does it fall back to resolving the activity by its
			// explicit name, returning true if any activity matches.
			Intent intent = new Intent();
			intent
					.setClassName("com.huawei.android.thememanager",
							"com.huawei.android.thememanager.HwThemeManagerActivity");
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if ((list == null) || (list.size() <= 0)) {
				flag = false;
			}
			return flag;
		}
		return false;
	}
}
