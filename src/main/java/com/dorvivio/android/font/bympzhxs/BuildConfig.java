package com.dorvivio.android.font.bympzhxs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
