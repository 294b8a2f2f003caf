/*
 * Drives the root install path through MainActivity on a rooted test phone. rootPhone returns a
 * directory that serves as the system fonts folder, and the tests compare its files byte for byte
 * with the bundled assets and with the stock font arrays STOCK_EN and STOCK_ZH. An install goes
 * through choose, which opens the font picker, then install, which waits for the next non-alert
 * dialog offering a reboot. Outcomes are read from the result text, visible buttons, toasts, the
 * md5 values in Store and the backup files at FontUtils' backup paths.
 */
package com.calvilor.independent;

import static com.calvilor.independent.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.calvilor.independent.utils.FontUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootInstallTest {
    /**
     * Directory returned by rootPhone and treated as the system fonts folder.
     * failedCopyShowsFailState deletes it to make copying fail.
     */
    private File systemFonts;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        resetPhone();
        systemFonts = rootPhone();
        activity = launch();
    }

    /**
     * Reads a font bundled under assets/fonts so that the installed copy can be compared with it.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open("fonts/" + name)) {
            return in.readAllBytes();
        }
    }

    private byte[] system(String name) throws Exception {
        return Files.readAllBytes(new File(systemFonts, name).toPath());
    }

    /** Presses the button, picks the given items of the choice and confirms. */
    private void choose(int button, int... items) throws Exception {
        // Clearing first makes the wait below see only the dialog this click opens, not one left
        // over from an earlier install.
        ShadowAlertDialog.reset();
        click(activity, button);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        for (int item : items) {
            // Each click toggles an item in the multi-choice list. As the tests below show, item 0
            // on its own installs the zh font and item 1 the en font.
            choice.getListView().performItemClick(null, item, item);
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Installs the chosen fonts and returns the reboot dialog. */
    private Dialog install(int button, int... items) throws Exception {
        choose(button, items);
        // The picker is an AlertDialog, so once the latest dialog is of another type the copy has
        // finished and the reboot dialog is showing.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void installBothFontsBacksUpStockFontsAndOffersReboot() throws Exception {
        Dialog reboot = install(R.id.main_install, 0, 1);
        assertArrayEquals(asset("IrSans-en.ttf"), system("Roboto-Regular.ttf"));
        assertArrayEquals(asset("IrSans-zh.ttf"), system("DroidSansFallback.ttf"));
        // The backups hold the stock fonts that were in place before the copy.
        assertArrayEquals(STOCK_EN, Files.readAllBytes(new File(FontUtils.EN_BAK_PATH).toPath()));
        assertArrayEquals(STOCK_ZH, Files.readAllBytes(new File(FontUtils.FALLBACK_BAK_PATH).toPath()));
        assertEquals(activity.getString(R.string.current_en_md5), Store.getSystemEnMd5(activity));
        assertEquals(activity.getString(R.string.current_zh_md5), Store.getSystemZhMd5(activity));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.backup_font_tips)));

        // Declining the reboot lets the activity move to its success state. settle lets pending
        // work run before the screen is read.
        reboot.findViewById(R.id.cancel).performClick();
        settle();
        assertEquals(activity.getString(R.string.install_success), resultText(activity));
        assertTrue(visible(activity, R.id.main_install_again));
        assertTrue(visible(activity, R.id.main_restore));
    }

    @Test
    public void eachChoiceCopiesOnlyItsFontAndBackupIsTakenOnce() throws Exception {
        Dialog reboot = install(R.id.main_install, 0);
        assertArrayEquals(asset("IrSans-zh.ttf"), system("DroidSansFallback.ttf"));
        assertArrayEquals(STOCK_EN, system("Roboto-Regular.ttf"));
        // The en md5 stays empty because only the zh font was chosen.
        assertEquals("", Store.getSystemEnMd5(activity));
        assertEquals(activity.getString(R.string.current_zh_md5), Store.getSystemZhMd5(activity));
        reboot.findViewById(R.id.cancel).performClick();
        settle();

        install(R.id.main_install_again, 1);
        assertArrayEquals(asset("IrSans-en.ttf"), system("Roboto-Regular.ttf"));
        assertEquals(activity.getString(R.string.current_en_md5), Store.getSystemEnMd5(activity));
        // The zh md5 is cleared even though the zh font from the first install is still in place,
        // so the stored md5s follow only the choices of the latest install.
        assertEquals("", Store.getSystemZhMd5(activity));
        // the second install keeps the first backup, taken while the stock fonts were in place
        assertArrayEquals(STOCK_ZH, Files.readAllBytes(new File(FontUtils.FALLBACK_BAK_PATH).toPath()));
    }

    @Test
    public void rebootNowAsksTheRootShellToReboot() throws Exception {
        install(R.id.main_install, 0, 1).findViewById(R.id.ok).performClick();
        // The reboot goes through the root shell, which is checked by a log line under the
        // RootTools tag.
        assertTrue(logged("RootTools", "shell: su -c reboot"));
    }

    @Test
    public void failedCopyShowsFailState() throws Exception {
        // Removing the folder makes the copy fail, which must lead to install_failed, a copy
        // failure toast and a try-again button.
        for (File font : systemFonts.listFiles()) {
            font.delete();
        }
        systemFonts.delete();
        choose(R.id.main_install, 0, 1);
        waitFor(() -> resultText(activity).equals(activity.getString(R.string.install_failed)));
        assertEquals(activity.getString(R.string.copy_font_fail_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(visible(activity, R.id.main_try_again));
    }

    @Test
    public void restorePutsBackupsBackAndClearsMd5s() throws Exception {
        install(R.id.main_install, 0, 1).findViewById(R.id.cancel).performClick();
        settle();
        click(activity, R.id.main_restore);
        waitFor(() -> resultText(activity).equals(activity.getString(R.string.restore_success)));
        assertArrayEquals(STOCK_EN, system("Roboto-Regular.ttf"));
        assertArrayEquals(STOCK_ZH, system("DroidSansFallback.ttf"));
        assertEquals("", Store.getSystemEnMd5(activity));
        assertEquals("", Store.getSystemZhMd5(activity));
    }

    @Test
    public void restoreWithoutBackupFails() throws Exception {
        // No install has run yet, so there are no backups, and restore fails with a missing-backup
        // toast.
        click(activity, R.id.main_restore);
        waitFor(() -> resultText(activity).equals(activity.getString(R.string.restore_failed)));
        assertEquals(activity.getString(R.string.backup_font_file_missing), ShadowToast.getTextOfLatestToast());
    }
}
