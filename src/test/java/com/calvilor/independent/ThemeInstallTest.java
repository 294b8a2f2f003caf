/*
 * Covers installers that go through the phone's theme manager instead of root. Each test sets
 * brand or model with ShadowBuild and may register a theme manager app, then launches
 * MainActivity. It checks the theme package written to external storage, the dialog that follows,
 * and the app that the install, install-again and restore buttons open.
 */
package com.calvilor.independent;

import static com.calvilor.independent.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstallTest {

    @Before
    public void setUp() throws Exception {
        resetPhone();
    }

    /**
     * Reads the text of a dialog's R.id.message view, which is what the notice and confirm dialogs
     * here show.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Only the presence of each entry is checked, not its content. The entry name serves as the
     * failure message.
     */
    private static void assertZipHolds(File file, String... entries) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            for (String entry : entries) {
                assertNotNull(entry, zip.getEntry(entry));
            }
        }
    }

    @Test
    public void huaweiPacksThemeAndOpensThemeManager() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        installLaunchable("com.huawei.android.thememanager");
        MainActivity activity = launch();
        click(activity, R.id.main_install);
        waitFor(() -> resultText(activity).equals(activity.getString(R.string.install_success)));

        // Exactly one theme file is written to HWThemes. It holds both fonts plus a description
        // and a cover preview.
        File[] themes = new File(Environment.getExternalStorageDirectory(), "HWThemes").listFiles();
        assertEquals(1, themes.length);
        assertZipHolds(themes[0], "fonts/DroidSansChinese.ttf", "fonts/Roboto-Regular.ttf",
                "description.xml", "preview/cover.jpg");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog flag is already off while the dialog is showing, so later installs
        // skip the dialog.
        assertFalse(Store.isShowingHuaweiConfirmDialog(activity));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("com.huawei.android.thememanager", lastStarted().getPackage());

        settle();
        click(activity, R.id.main_restore);
        // Restore only opens the theme manager and copies no files.
        assertEquals("com.huawei.android.thememanager", lastStarted().getPackage());
    }

    @Test
    public void miuiPacksThemeAsksOnceThenOnlyTips() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("MI 6");
        installLaunchable("com.android.thememanager");
        MainActivity activity = launch();
        click(activity, R.id.main_install);
        waitFor(() -> resultText(activity).equals(activity.getString(R.string.install_success)));

        File themeDir = new File(Environment.getExternalStorageDirectory(), "MIUI/theme");
        // The file number comes from Store.getMiuiThemeIndex, so the first install writes
        // fontcon_1.mtz and the reinstall writes fontcon_2.mtz.
        assertZipHolds(new File(themeDir, "fontcon_1.mtz"), "fonts/DroidSansFallback.ttf",
                "fonts/Roboto-Regular.ttf", "description.xml");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first install shows a notice dialog. The reinstall below shows only a success toast
        // and opens the theme manager directly.
        assertEquals(activity.getString(R.string.miui_notice_msg), message(dialog));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("com.android.thememanager", lastStarted().getPackage());

        settle();
        click(activity, R.id.main_install_again);
        waitFor(() -> new File(themeDir, "fontcon_2.mtz").exists()
                && activity.getString(R.string.miui_sucess_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("com.android.thememanager", lastStarted().getPackage());

        click(activity, R.id.main_restore);
        assertEquals("com.android.thememanager", lastStarted().getPackage());
    }

    @Test
    public void samsungStartsInstalledAndSendsUserToFontSettings() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G9500");
        MainActivity activity = launch();
        // This model starts in the installed state, with the blue more-fonts button and
        // install-again visible before any click.
        assertTrue(visible(activity, R.id.main_morefont_blue));
        assertTrue(visible(activity, R.id.main_install_again));

        click(activity, R.id.main_install_again);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.samsung_install_dialog_msg), message(dialog));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.samsung_sucess_tips), ShadowToast.getTextOfLatestToast());
        // Confirming shows a toast and sends the user to display settings, and restore leads there
        // too.
        assertEquals("android.settings.DISPLAY_SETTINGS", lastStarted().getAction());

        click(activity, R.id.main_restore);
        assertEquals("android.settings.DISPLAY_SETTINGS", lastStarted().getAction());
    }
}
