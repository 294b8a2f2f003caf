/*
 * Holds the download-manager permission name as a string constant for lookups.
 */
package com.dorvivio.android.font.bympzhxs;

public final class Manifest {
    public static final class permission {
        /**
         * The value uses the platform's android.permission name prefix.
         */
        public static final String ACCESS_DOWNLOAD_MANAGER="android.permission.ACCESS_DOWNLOAD_MANAGER";
    }
}
