/*
 * Caches JSON strings by URL in two tiers: an in-memory map of soft references, and one file per
 * key in the json_cache folder under the app cache directory. get checks memory first, then disk,
 * and copies a disk hit back into memory. put stores to memory at once and queues the disk write
 * on a single background thread. Entries in either tier count only while they are younger than
 * CACHE_VALID_TIME. On construction the singleton compares a stored version entry with the app's
 * versionCode and wipes both tiers when they differ.
 */
package com.calvilor.independent.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsonCache {
    private static final String TAG = "JsonCache";
    private static final String JSON_CACHE_PATH = "/json_cache/";

    /**
     * Values are soft references, so the garbage collector may drop them under memory pressure;
     * get then sees null and falls back to disk.
     */
    private ConcurrentHashMap<String, SoftReference<JsonContent>> memoryCache;

    /**
     * Maximum entry age in milliseconds, so 600000 is ten minutes; it applies to memory timestamps
     * and file modification times alike.
     */
    private static int CACHE_VALID_TIME = 600000;

    private String diskCachePath;
    /**
     * Set by the constructor from whether the directory exists after mkdirs; when false, disk
     * reads return null and disk writes only log a warning.
     */
    private boolean diskCacheEnabled = false;
    private Context mCtx;
    /**
     * A single-thread executor, so disk writes run one at a time in the order put queued them.
     */
    private ExecutorService writeThread;
    private static JsonCache mInstance = null;

    public static class JsonContent {
        public String json;
        public long cacheTime;

        public JsonContent(String js) {
            json = js;
            cacheTime = System.currentTimeMillis();
        }
    }

    /**
     * Stored and read through put and get like any URL entry, so it lives in the same two tiers as
     * the JSON.
     */
    private static String CACHE_KEY_VERSION = "com.calvilor.gamecenter.version";

    private void checkCacheVersion() {

        PackageManager pm = mCtx.getPackageManager();
        boolean cacheValid = true;
        int appVersion = 0;
        try {
            appVersion = pm.getPackageInfo(mCtx.getPackageName(), 0).versionCode;
            String jsonCacheVersion = get(CACHE_KEY_VERSION);

            Log.d(TAG, "checkCacheVersion, appVersion = " + appVersion
                    + ", jsonCacheVersion = " + jsonCacheVersion);

            if(TextUtils.isEmpty(jsonCacheVersion)) {
                cacheValid = false;
            } else {
                // Disk reads add a newline after every line, so a version written as 42 comes back
                // as 42 followed by a newline; stripping it lets parseInt succeed.
                int jsonCacheInt = Integer.parseInt(jsonCacheVersion.replace("\n", ""));
                if(jsonCacheInt != appVersion) {
                    cacheValid = false;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            cacheValid = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            cacheValid = false;
        }

        // An empty entry, a parse error, a mismatch or a missing package all lead here, and in the
        // last case appVersion is still 0, so 0 is what gets stored. clear finishes before the new
        // version write is queued, so the wipe cannot delete that file.
        if(!cacheValid) {
            Log.d(TAG, "checkCacheVersion, cache is invalid, clear it!");
            clear();
            put(CACHE_KEY_VERSION, String.valueOf(appVersion));
        }
    }

    private JsonCache(Context ctx) {
        // Keeps the application context, so the long-lived singleton holds no reference to the
        // context the caller passed in.
        mCtx = ctx.getApplicationContext();
        memoryCache = new ConcurrentHashMap<String, SoftReference<JsonContent>>();
        diskCachePath = mCtx.getCacheDir().getAbsolutePath() + JSON_CACHE_PATH;

        File outFile = new File(diskCachePath);
        outFile.mkdirs();
        diskCacheEnabled = outFile.exists();
        Log.d(TAG, "diskCachePath = " + diskCachePath + ", diskCacheEnabled = " + diskCacheEnabled);

        // The executor must exist before checkCacheVersion runs, because its put queues a disk
        // write on it.
        writeThread = Executors.newSingleThreadExecutor();

        checkCacheVersion();
    }

    /**
     * Builds the single instance lazily under the class lock; only the first caller's context is
     * used, and later ones are ignored.
     */
    public static synchronized JsonCache getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new JsonCache(ctx);
        }
        return mInstance;
    }

    private boolean isValid(JsonContent content) {
        if (content != null) {
            long dis = System.currentTimeMillis() - content.cacheTime;
            // A negative age, meaning a timestamp later than the current clock, is rejected as
            // well as an age past the limit; an age of exactly CACHE_VALID_TIME still counts as
            // valid.
            if (dis > CACHE_VALID_TIME || dis < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean isValid(File cacheFile) {
        if (cacheFile != null) {
            // The file's last-modified time serves as its store time, so age is measured from the
            // last write of that key.
            long dis = System.currentTimeMillis() - cacheFile.lastModified();
            if (dis > CACHE_VALID_TIME || dis < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private String getJsonFromCache(String url) {
        SoftReference<JsonContent> ref = memoryCache.get(getCacheKey(url));
        if (ref != null) {
            JsonContent content = ref.get();
            // Covers both a soft reference the collector has cleared (content is null) and an
            // expired entry.
            if (isValid(content)) {
                return content.json;
            }
        }
        return null;
    }

    private String getJsonFromDisk(String url) {
        String json = null;
        if (!diskCacheEnabled)
            return json;

        FileInputStream inputStream = null;
        File cacheFile = new File(getFilePath(url));
        if (cacheFile.exists()) {
            // An expired file stays on disk until the next put for that key overwrites it, or
            // until remove or clear deletes it.
            if (!isValid(cacheFile)) {
                Log.d(TAG, "cache time out!");
                return json;
            }

            try {
                inputStream = new FileInputStream(cacheFile);
                StringBuffer buffer = new StringBuffer();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = in.readLine();
                while (line != null) {
                    // Every line, including the last, gets a trailing newline, so the returned
                    // text can end with one more newline than was written.
                    buffer.append(line).append("\n");
                    line = in.readLine();
                }
                json = buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

    public String getFilePath(String url) {
        return diskCachePath + getCacheKey(url);
    }

    /**
     * Returns null for a null url, for a miss in both tiers, or for expired entries.
     */
    public String get(String url) {
        String json = null;
        if (url != null) {
            json = getJsonFromCache(url);
            if (json == null) {
                json = getJsonFromDisk(url);
                if (json != null) {
                    // A disk hit is copied into memory with a fresh timestamp, so that memory
                    // entry stays valid for a full CACHE_VALID_TIME from now, even if the file was
                    // close to expiring.
                    cacheJsonToMemory(url, json);
                }
            }
        }
        return json;
    }

    public void put(String url, String json) {
        // get sees the memory entry at once; the file appears only after the background write has
        // run.
        cacheJsonToMemory(url, json);
        cacheJsonToDisk(url, json);
    }

    // Turns the url into a file-name-safe key by collapsing special characters into '+'
    private String getCacheKey(String url) {
        // Because this throws on null, put fails on a null url, while get and remove check for
        // null before reaching here.
        if (url == null)
            throw new RuntimeException("Null url passed in");
        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
    }

    private void cacheJsonToMemory(String url, String json) {
        Log.d(TAG, "cacheJsonToMemory");
        memoryCache.put(getCacheKey(url), new SoftReference<JsonContent>(new JsonContent(json)));
    }

    private void cacheJsonToDisk(final String url, final String json) {
        Log.d(TAG, "cacheJsonToDisk");
        writeThread.execute(new Runnable() {
            @Override
            public void run() {
                if (diskCacheEnabled) {
                    OutputStream out = null;
                    try {
                        // FileOutputStream truncates any existing file for this key, so the new
                        // JSON replaces the old.
                        out = new FileOutputStream(new File(diskCachePath, getCacheKey(url)));
                        // Written in the platform default charset, which is the same one
                        // InputStreamReader uses when getJsonFromDisk reads it back.
                        out.write(json.getBytes());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {

                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "iskCacheEnabled is false");
                }
            }
        });
    }

    /**
     * Deletes the entry from both tiers synchronously; a null url is ignored.
     */
    public void remove(String url) {
        if (url != null) {
            memoryCache.remove(getCacheKey(url));

            File f = new File(diskCachePath, getCacheKey(url));
            if (f.exists() && f.isFile())
                f.delete();
        }
    }

    /**
     * Empties memory and deletes each regular file in the cache directory while leaving
     * subdirectories alone; a null listFiles result ends the method early.
     */
    public void clear() {
        memoryCache.clear();

        File cachedFileDir = new File(diskCachePath);
        if (cachedFileDir.exists() && cachedFileDir.isDirectory()) {
            File[] cachedFiles = cachedFileDir.listFiles();
            if (cachedFiles == null)
                return;

            for (File f : cachedFiles) {
                if (f.exists() && f.isFile())
                    f.delete();
            }
        }
    }
}
