/*
 * Exercises what MainActivity does with data fetched from FontApiServer: root tips carrying a
 * download URL, and server configs carrying a rewards market list and a rewards URL. setUp writes
 * root.json and configs.json into a temp directory, starts the server and points font.api.server
 * at it. Tests that need other data rewrite a file before launching, because launchWithServerData
 * waits until both values are stored. Downloads are checked through the requests recorded by the
 * shadow DownloadManager, and opened apps through lastStarted.
 */
package com.calvilor.independent;

import static com.calvilor.independent.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

import fontapiserver.FontApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    /**
     * The URL carried by the root.json tips. The no-root download must request exactly this
     * address.
     */
    static final String ROOT_URL = "http://downloads.example/root/root-tool.apk";
    private File data;
    private FontApiServer server;

    @Before
    public void setUp() throws Exception {
        resetPhone();
        data = Files.createTempDirectory("fontapi").toFile();
        write("root.json", "{\"root_title\":{\"contentdata\":\"tips\",\"url\":\"" + ROOT_URL + "\"}}");
        write("configs.json", "{\"rewardsmarkets\":[\"com.market.a\"],\"rewardsurl\":\"http://rewards.example/\"}");
        server = new FontApiServer(0, data);
        server.start();
        System.setProperty("font.api.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Stops the server after every test, including failed ones, so each setUp starts a fresh
        // one.
        server.stop();
    }

    private void write(String name, String json) throws Exception {
        Files.write(new File(data, name).toPath(), json.getBytes("UTF-8"));
    }

    private static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Registers a package whose application is marked enabled or disabled, so the tests can
     * control both whether it exists and whether it is enabled.
     */
    private static void install(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts without root and waits for the server data to be stored. */
    private MainActivity launchWithServerData() throws Exception {
        MainActivity activity = launch();
        // Both checks are needed because the configs and the root tips arrive through separate
        // requests, and either may be stored first.
        waitFor(() -> !Store.getServerConfigs(activity).isEmpty()
                && !Store.getRootTips(activity).title.isEmpty());
        return activity;
    }

    @Test
    public void noRootDialogDownloadsRootToolFromFetchedTips() throws Exception {
        MainActivity activity = launchWithServerData();
        click(activity, R.id.main_install);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        long id = Store.getRootDownloadID(activity);
        // The request recorded under the stored id must target ROOT_URL from the fetched tips.
        assertEquals(ROOT_URL, shadowOf(downloads(activity).getRequest(id)).getUri().toString());
    }

    @Test
    public void rootToolButtonOpensInstalledRootApp() throws Exception {
        MainActivity activity = launchWithServerData();
        Intent rootApp = FontUtils.getRoot1Intent();
        // Registering an activity for the intent's component makes the root app count as
        // installed, so the button opens it and queues no download.
        addActivityFor(rootApp, rootApp.getComponent().getPackageName(),
                rootApp.getComponent().getClassName());
        click(activity, R.id.main_root_tool);
        assertEquals(rootApp.getComponent(), lastStarted().getComponent());
        assertEquals(0, downloads(activity).getRequestCount());
    }

    @Test
    public void rootToolWithoutUrlShowsAppDeliveryList() throws Exception {
        // The file is rewritten before launch without a url, so the button falls back to the
        // delivery list, which is detected through a log line.
        write("root.json", "{\"root_title\":{\"contentdata\":\"tips\"}}");
        MainActivity activity = launchWithServerData();
        click(activity, R.id.main_root_tool);
        assertTrue(logged("AppDeliveryManager", "showDeliveryApps"));
        assertEquals(0, downloads(activity).getRequestCount());
    }

    @Test
    public void configsAreFetchedAtMostOnceADay() throws Exception {
        MainActivity activity = launchWithServerData();
        // Check times are in seconds. A check one hour old is within a day, so the next launch
        // leaves the time unchanged. A check two days old triggers a new fetch that stores now or
        // later.
        long now = System.currentTimeMillis() / 1000;
        Store.setServerConfigsCheckTime(activity, now - 3600);
        launch();
        assertEquals(now - 3600, Store.getServerConfigsCheckTime(activity));
        Store.setServerConfigsCheckTime(activity, now - 2 * 86400);
        launch();
        waitFor(() -> Store.getServerConfigsCheckTime(activity) >= now);
    }

    @Test
    public void moreFontsPrefersFontConThenMarketThenRewardsUrl() throws Exception {
        MainActivity activity = launchWithServerData();
        // With neither fontcon nor a listed market installed, the rewards URL is opened.
        click(activity, R.id.main_morefont);
        assertEquals("http://rewards.example/", lastStarted().getDataString());

        // Once an enabled market from rewardsmarkets is installed, that market is opened on this
        // app's own details page.
        install("com.market.a", true);
        click(activity, R.id.main_morefont);
        Intent market = lastStarted();
        assertEquals("com.market.a", market.getPackage());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // fontcon needs both a launchable activity and an enabled application. It is then opened
        // ahead of the market, and none of the three clicks downloads anything.
        installLaunchable("com.bym.fontcon");
        install("com.bym.fontcon", true);
        click(activity, R.id.main_morefont);
        assertEquals("com.bym.fontcon", lastStarted().getPackage());
        assertEquals(0, downloads(activity).getRequestCount());
    }

    @Test
    public void moreFontsDownloadsFontConOnceUntilDownloadCompletes() throws Exception {
        // With an empty market list and no rewardsurl, downloading fontcon is the only path left.
        write("configs.json", "{\"rewardsmarkets\":[]}");
        MainActivity activity = launchWithServerData();
        click(activity, R.id.main_morefont);
        long first = Store.getFontConDownloadID(activity);
        assertEquals("https", shadowOf(downloads(activity).getRequest(first)).getUri().getScheme());
        // While a fontcon download is pending, a second click neither queues a new request nor
        // changes the stored id.
        click(activity, R.id.main_morefont);
        assertEquals(1, downloads(activity).getRequestCount());
        assertEquals(first, Store.getFontConDownloadID(activity));

        // The completion broadcast for the stored id ends the pending state, so the next click
        // queues a new download with a new id.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        settle();
        click(activity, R.id.main_morefont);
        long second = Store.getFontConDownloadID(activity);
        assertNotEquals(first, second);
        assertNotNull(downloads(activity).getRequest(second));
    }

    @Test
    public void fontConDownloadNeedsSdCardAndDownloadProvider() throws Exception {
        write("configs.json", "{\"rewardsmarkets\":[]}");
        MainActivity activity = launchWithServerData();
        // Without mounted external storage the download is refused with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(activity, R.id.main_morefont);
        assertEquals(activity.getString(R.string.sdcard_cannot_use), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A disabled download provider is refused with its own toast. In neither case is a request
        // queued.
        install("com.android.providers.downloads", false);
        click(activity, R.id.main_morefont);
        assertEquals(activity.getString(R.string.system_download_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(activity).getRequestCount());
    }
}
