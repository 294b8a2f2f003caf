/*
 * Checks the rules behind installs and stored settings. It covers which installer InstallFactory
 * picks from manufacturer, model, Build.DISPLAY and installed packages, which zip entries
 * FontUtils.unzip keeps, install cache naming, isOnlyHaveEn, the theme counter and Store defaults.
 * Device traits are set through Robolectric shadows and reflection on the application context, and
 * each case is checked right after it is set.
 */
package com.calvilor.independent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.calvilor.independent.utils.Constants;
import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.PackageUtils;
import com.calvilor.independent.utils.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetPhone();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void installerFollowsBrandAndThemeManagers() {
        // The manufacturer alone is not enough: HuaweiInstall is chosen only once the theme
        // manager package is installed as a launchable app.
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(InstallFactory.getInstaller(context) instanceof NormalRootInstall);
        AppTestSupport.installLaunchable("com.huawei.android.thememanager");
        assertTrue(InstallFactory.getInstaller(context) instanceof HuaweiInstall);

        ShadowBuild.setManufacturer("samsung");
        // For this manufacturer the model decides: "Galaxy Nexus" stays on root install, while
        // "SM-G9500" switches to SamsungInstall.
        ShadowBuild.setModel("Galaxy Nexus");
        assertTrue(InstallFactory.getInstaller(context) instanceof NormalRootInstall);
        ShadowBuild.setModel("SM-G9500");
        assertTrue(InstallFactory.getInstaller(context) instanceof SamsungInstall);
        // DISPLAY is set by reflection. A display string containing MIUI gives MiuiInstall even
        // though the manufacturer and model still match SamsungInstall.
        ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "V12.5.1 MIUI");
        assertTrue(InstallFactory.getInstaller(context) instanceof MiuiInstall);
    }

    @Test
    public void yiPlatformAlwaysInstallsThroughRoot() {
        ShadowBuild.setManufacturer("samsung");
        PackageInfo yi = new PackageInfo();
        yi.packageName = "com.baidu.bsf.system";
        // With this package present, root install is chosen even though a brand-based installer
        // could otherwise apply.
        shadowOf(context.getPackageManager()).installPackage(yi);
        assertTrue(InstallFactory.getInstaller(context) instanceof NormalRootInstall);
    }

    @Test
    public void unzipSortsFontEntriesByName() throws Exception {
        File dir = context.getCacheDir();
        File zip = new File(dir, "font.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only .ttf entries under fonts/ count, so readme.txt and other/b.ttf are skipped.
            // font-en.ttf goes to the en file and a.ttf to the zh file.
            String[][] entries = {{"fonts/a.ttf", "zh"}, {"fonts/font-en.ttf", "en"},
                    {"fonts/readme.txt", "skip"}, {"other/b.ttf", "skip"}};
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes());
            }
        }
        File en = new File(dir, "en.ttf");
        File zh = new File(dir, "zh.ttf");
        FontUtils.unzip(zip.getPath(), en.getPath(), zh.getPath());
        assertEquals("en", new String(Files.readAllBytes(en.toPath())));
        assertEquals("zh", new String(Files.readAllBytes(zh.toPath())));
    }

    @Test
    public void packageCacheFileAndFailedPackageInstall() throws Exception {
        // The cache name is the package's base name without .zip plus "-en.ttf", under
        // DEFAULT_CACHE_DIR, so "/sdcard/Foo.zip" gives "Foo-en.ttf".
        assertEquals(new File(Constants.DEFAULT_CACHE_DIR, "Foo-en.ttf").getPath(),
                FontUtils.getEnTtfCacheFile(context, "/sdcard/Foo.zip", 0));
        // a package without fonts copies nothing, and the install says so
        File pkg = new File(context.getCacheDir(), "nofont.zip");
        Files.write(pkg.toPath(), "no font entries".getBytes());
        // A file with no font entries makes installFont return -2 instead of throwing.
        assertEquals(-2, PackageUtils.instance(context).installFont(pkg.getPath(), "nofont", 3));
    }

    @Test
    public void onlyEnglishWhenNothingButEnRemains() {
        // Both null and " en; " count as English only. Any second language fails the check,
        // whether joined by ";" or "_".
        assertTrue(FontUtils.isOnlyHaveEn(null));
        assertTrue(FontUtils.isOnlyHaveEn(" en; "));
        assertFalse(FontUtils.isOnlyHaveEn("en;zh"));
        assertFalse(FontUtils.isOnlyHaveEn("en_zh"));
    }

    @Test
    public void miuiThemeIndexCyclesFromOneToTen() {
        // Every read advances the index, so ten calls give 1 through 10 and the eleventh wraps
        // back to 1. Reading it is never free of side effects.
        for (int i = 1; i <= 10; i++) {
            assertEquals(i, Store.getMiuiThemeIndex(context));
        }
        assertEquals(1, Store.getMiuiThemeIndex(context));
    }

    @Test
    public void storeDefaults() {
        // On a fresh phone both confirm dialogs are due, no package name is stored, the root tips
        // object exists with an empty rootUrl, the configs string is empty and the download ID is
        // 0.
        assertTrue(Store.isShowingHuaweiConfirmDialog(context));
        assertTrue(Store.isShowingMiuiConfirmDialog(context));
        assertNull(Store.getInstallFontPackageName(context));
        assertEquals("", Store.getRootTips(context).rootUrl);
        assertEquals("", Store.getServerConfigs(context));
        assertEquals(0, Store.getRootDownloadID(context));
    }
}
