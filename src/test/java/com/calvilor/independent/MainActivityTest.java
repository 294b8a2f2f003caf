/*
 * Drives MainActivity through the launcher intent. The tests cover the start screen, the installed
 * state, the install choice dialog, the no-root and low-storage failures, the storage dialog,
 * help, exit on back and the options menu. setUp calls resetPhone before every test, so each test
 * begins without root, offline and with enough storage unless it changes that itself.
 */
package com.calvilor.independent;

import static com.calvilor.independent.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.calvilor.independent.model.RankAppInfo;
import com.calvilor.independent.utils.PackageUtils;
import com.calvilor.independent.utils.Store;
import com.dorvivio.android.font.bympzhxs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        resetPhone();
    }

    @Test
    public void startShowsInstallButtonAndReportsNetworkType() throws Exception {
        MainActivity activity = launch();
        assertTrue(visible(activity, R.id.main_install));
        assertTrue(visible(activity, R.id.main_morefont));
        assertTrue(visible(activity, R.id.main_use_declaration));
        assertFalse(visible(activity, R.id.main_restore));
        assertNotNull(((TextView) activity.findViewById(R.id.main_title)).getTypeface());
        // Robolectric's default active network is a connected mobile one, so the start-up event
        // reports "mobile".
        assertTrue(logged("StatService", "onEvent networkType mobile"));
    }

    @Test
    public void startWhenStoredMd5MatchesShowsInstalledState() throws Exception {
        // The first launch only provides a context for Store; the second launch reads the stored
        // MD5 at start-up.
        MainActivity first = launch();
        // Storing the MD5 of the bundled Chinese font is what makes start-up treat the font as
        // already installed.
        Store.setSystemZhMd5(first, first.getString(R.string.current_zh_md5));
        MainActivity activity = launch();
        assertTrue(visible(activity, R.id.main_morefont_blue));
        assertTrue(visible(activity, R.id.main_restore));
        assertTrue(visible(activity, R.id.main_install_again));
        assertFalse(visible(activity, R.id.main_install));
    }

    private AlertDialog installUntilChoice(MainActivity activity) throws Exception {
        click(activity, R.id.main_install);
        // The choice dialog appears only after background work, so the test runs the looper until
        // it exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cancelledChoiceGoesBackToInstallButton() throws Exception {
        rootPhone();
        MainActivity activity = launch();
        AlertDialog choice = installUntilChoice(activity);
        // The result area is already visible while the choice dialog is open, so cancelling has to
        // hide it again.
        assertTrue(visible(activity, R.id.main_layout_result));
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(visible(activity, R.id.main_install));
        assertFalse(visible(activity, R.id.main_layout_result));
    }

    @Test
    public void choosingNothingGoesBackWithTip() throws Exception {
        rootPhone();
        MainActivity activity = launch();
        // Pressing OK without selecting any font is treated like a cancel and also shows a tip.
        installUntilChoice(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(activity.getString(R.string.not_choose_install_font_tips),
                ShadowToast.getTextOfLatestToast());
        assertTrue(visible(activity, R.id.main_install));
    }

    @Test
    public void installWithoutRootShowsNoRootDialogAndState() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.main_install);
        // No rootPhone call is made, so the no-root path runs and ends with the result container
        // shown.
        waitFor(() -> visible(activity, R.id.layout_container));
        assertEquals(activity.getString(R.string.no_root),
                resultText(activity));
        assertTrue(visible(activity, R.id.main_try_again));
        // The root tool entry stays hidden on this brand; the Meizu test shows the opposite.
        assertFalse(visible(activity, R.id.main_root_tool));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.no_root_message), message.getText().toString());
    }

    @Test
    public void meizuWithoutRootOffersRootTool() throws Exception {
        // Robolectric resets Build values between tests, so the brand change does not reach other
        // tests.
        org.robolectric.shadows.ShadowBuild.setBrand("Meizu");
        MainActivity activity = launch();
        click(activity, R.id.main_install);
        waitFor(() -> visible(activity, R.id.layout_container));
        assertTrue(visible(activity, R.id.main_root_tool));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void lowStorageStopsInstallWithToast() throws Exception {
        MainActivity activity = launch();
        // Storage is lowered only after launch, so start-up runs with enough space. The existing
        // comment puts 4 Mi blocks at 16 GiB, so a block is 4 KiB and 1000 blocks are about 3.9
        // MiB, below min(60 MiB, 1.6 GiB).
        setStorage(4 * 1024 * 1024, 1000);
        click(activity, R.id.main_install);
        waitFor(() -> visible(activity, R.id.layout_container));
        assertEquals(activity.getString(R.string.file_copy_failed2), ShadowToast.getTextOfLatestToast());
        // Two toasts appear; the storage one is checked through showedToast because it is not the
        // latest.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.install_fail_as_storage)));
        assertEquals(activity.getString(R.string.install_failed),
                resultText(activity));
    }

    @Test
    public void lowStorageWhileUnpackingOpensStorageDialog() throws Exception {
        MainActivity activity = launch();
        RankAppInfo info = new RankAppInfo();
        PackageUtils utils = PackageUtils.instance(activity);
        // The app's own APK serves as the downloaded file, and the version name "en_zh" is passed
        // with it.
        utils.setFontData(info, activity.getPackageResourcePath(), 1, "en_zh");
        setStorage(4 * 1024 * 1024, 1000);
        // -1 is the low-storage return code, and the failure also starts DialogActivity through
        // the application context.
        assertEquals(-1, utils.unzipFontFile());
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());

        // The activity is started by hand with the captured intent, because Robolectric does not
        // launch started activities.
        DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.storage_insufficient_title), title.getText().toString());
        // The OK button dismisses the dialog, and DialogActivity's dismiss listener then calls
        // finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void usageDeclarationOpensHelp() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.main_use_declaration);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        // The second press comes well within two seconds of the first, so it exits instead of
        // showing the tip again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpens() throws Exception {
        MainActivity activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(activity.getString(R.string.action_settings), menu.getItem(0).getTitle().toString());
    }
}
