/*
 * Gives helpers for Robolectric tests of the app. resetPhone must run before each test so that
 * singletons, font backups, storage figures, logs and root state from an earlier test are gone.
 * The other helpers drive MainActivity through the main looper: launch starts it, settle and
 * waitFor run queued tasks, and the remaining helpers click views, read views, logs and started
 * activities, or register activities for intents. rootPhone sets up root with fonts on disk, and
 * setStorage changes the free space a test sees.
 */
package com.calvilor.independent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvilor.independent.network.JsonCache;
import com.calvilor.independent.network.TransportOperator;
import com.calvilor.independent.utils.Constants;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.PackageUtils;
import com.dorvivio.android.font.bympzhxs.R;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Puts the host in the state a phone would be in, and resets what Robolectric's shared class
 * loader keeps from one test to the next (the app's singletons and the font backups).
 */
final class AppTestSupport {
    /**
     * The install and restore tests can compare files in the fonts folder with these contents to
     * tell stock fonts from replaced ones.
     */
    static final byte[] STOCK_EN = "stock Roboto-Regular font bytes, long enough to count".getBytes();
    static final byte[] STOCK_ZH = "stock DroidSansFallback font bytes, long enough to count".getBytes();

    private AppTestSupport() {
    }

    /** A fresh phone: 16 GiB storage with 8 GiB free, sd card mounted, no root, offline server. */
    static void resetPhone() throws Exception {
        ShadowLog.clear();
        // With this property cleared there is no device folder holding fonts.
        System.clearProperty(RootTools.DEVICE_PROPERTY);
        // no font API server unless a test starts one: requests are refused on this machine
        System.setProperty("font.api.server", "http://localhost:1/");
        // The app's cache directory is pointed at the test application's cache, so cached files
        // stay inside the test sandbox.
        Constants.DEFAULT_CACHE_DIR = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        new File(FontUtils.BAK_DIR).mkdirs();
        // With both backups deleted, a restore in the next test finds nothing to copy unless that
        // test creates them.
        new File(FontUtils.EN_BAK_PATH).delete();
        new File(FontUtils.FALLBACK_BAK_PATH).delete();
        // Each class must declare a static field named mInstance, or getDeclaredField throws and
        // every test fails in setUp. Setting it to null makes the next instance call build a new
        // object.
        for (Class<?> c : new Class<?>[] {PackageUtils.class, TransportOperator.class, JsonCache.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        setStorage(4 * 1024 * 1024, 2 * 1024 * 1024);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE);
    }

    static void setStorage(int totalBlocks, int availableBlocks) {
        // The free-block and available-block counts are set to the same value.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalBlocks, availableBlocks,
                availableBlocks);
    }

    /** Gives the phone root, with the stock fonts in the stand-in device's /system/fonts. */
    static File rootPhone() throws IOException {
        // A new temporary folder is used for each call, so tests never share font files.
        File device = Files.createTempDirectory("device").toFile();
        File fonts = new File(device, "system/fonts");
        fonts.mkdirs();
        Files.write(new File(fonts, "Roboto-Regular.ttf").toPath(), STOCK_EN);
        Files.write(new File(fonts, "DroidSansFallback.ttf").toPath(), STOCK_ZH);
        // The property points at the device folder, which holds system/fonts.
        System.setProperty(RootTools.DEVICE_PROPERTY, device.getPath());
        return fonts;
    }

    /** Starts MainActivity as the launcher does and lets its start animations run. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // This is a real wall-clock wait, so work on other threads gets time before the looper is
        // drained.
        Thread.sleep(1200);
        settle();
        return activity;
    }

    /**
     * Runs the main looper's tasks one at a time: a spinning icon's animation never lets the
     * looper go idle, so this stops after a bounded number of tasks.
     */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop ends when no task is scheduled or after 1500 tasks, whichever comes first.
        for (int i = 0; i < 1500 && looper.getNextScheduledTaskTime().toMillis() > 0; i++) {
            looper.runOneTask();
        }
    }

    /** Runs the main looper until the condition holds, giving background work up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // When the looper is idle, the wait is on other threads, so the loop sleeps briefly
            // instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // After the condition holds, follow-up tasks that are already queued still run, so the
        // views are in their final state.
        settle();
    }

    static void click(MainActivity activity, int id) {
        // performClick runs the click listener on the calling thread, before this method returns.
        activity.findViewById(id).performClick();
    }

    static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Installs an app whose launcher activity answers getLaunchIntentForPackage. */
    static void installLaunchable(String packageName) {
        // The intent is the one getLaunchIntentForPackage resolves, so a test can make the theme
        // manager exist, for example.
        addActivityFor(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName), packageName, packageName + ".Main");
    }

    /** Installs an activity that the intent resolves to. */
    static void addActivityFor(Intent intent, String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, info);
    }

    static String resultText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_result_desc)).getText().toString();
    }

    /** The last activity the app started since the previous call. */
    static Intent lastStarted() {
        Intent intent;
        Intent last = null;
        // Each call takes the started activities off the queue, so a second call returns only
        // activities started after the first, and null if there are none.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    static boolean logged(String tag, String text) {
        // This is a substring match on any message under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
