/*
 * Holds constants shared across the app: a log tag, request codes, a default channel, a broadcast
 * action string, result codes, a default cache directory, a package name, two default download
 * URLs and a set of small integer codes.
 */
package com.calvilor.independent.utils;

public class Constants {

    public static final String TAG = "RootTools v3.5";

    /**
     * The three request codes 0, 1 and 111 are distinct, so they can be told apart when compared.
     */
    public static final int REQ_ROOT = 0;

    public static final int REQ_CONFIGS = 1;
    
    public static final int REQ_XPOSED=111;

    public static final String DEFAULT_CHANNEL = "1000";

    public static final String ACTION_CLEANMEM_BEFORE_APPSTART = "com.baidu.sysutils.action.CLEANMEM";

    /**
     * These result codes are not final, so any code can reassign them at runtime.
     */
    public static int RESULT_FAILED = 10000;
    public static int RESULT_JSON_PARSE_ERROR = 10001;

    /**
     * Holds null until some code assigns it, since it is neither final nor initialised.
     */
    public static String DEFAULT_CACHE_DIR = null;

    public static final String COM_BYM_FONTCON = "com.bym.fontcon";

    public static final String DEFAULT_ROOTINFO = "http://files.example/approot/DingDongRoot_zitikong.apk";

    public static final String DEFAULT_FONTINFO = "http://cloud.example/urp/rout.php?durl=fontcon_1020.apk";

    /**
     * Codes run consecutively from 1 to 7, and each value is distinct.
     */
    public static final int FPS = 1;
    public static final int IAG = 2;
    public static final int BBA = 3;
    public static final int BBV = 4;
    public static final int GI = 5;
    public static final int GS = 6;
    public static final int GSYM = 7;

}
