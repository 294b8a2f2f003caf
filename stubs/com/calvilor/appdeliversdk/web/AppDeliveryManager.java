package com.calvilor.appdeliversdk.web;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-delivery SDK (an ads service), which is not rebuilt here: it logs the
 * request to show its app list under the tag AppDeliveryManager and shows nothing.
 */
public class AppDeliveryManager {
    private static final String TAG = "AppDeliveryManager";
    private static AppDeliveryManager sInstance;

    private AppDeliveryManager() {
    }

    public static synchronized AppDeliveryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDeliveryManager();
        }
        return sInstance;
    }

    public void showDeliveryApps(boolean flag) {
        Log.i(TAG, "showDeliveryApps " + flag);
    }
}
