/*
 * Launches MainActivity on Robolectric and prints its visible screen as an indented tree, followed
 * by the stored root tips and server configs. A font.api.server value given on the command line
 * wins; otherwise a FontApiServer is started on stubs/fontapiserver and stopped at the end. The
 * launch waits only for the server configs, so the root tips printed may still be the defaults.
 */
package com.calvilor.independent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilor.independent.utils.Store;

import fontapiserver.FontApiServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (mvn -q test -Dtest=StartApp): starts MainActivity as the launcher does,
 * on Robolectric, against the font API stand-in of stubs/, and prints what its screen shows.
 * -Droottools.device=DIR gives the phone root, with DIR standing for its file system.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String device = System.getProperty("roottools.device");
        String api = System.getProperty("font.api.server");
        AppTestSupport.resetPhone();
        FontApiServer server = null;
        if (api == null) {
            server = new FontApiServer(0, new File("stubs/fontapiserver"));
            server.start();
            api = server.baseUrl();
        }
        System.setProperty("font.api.server", api);
        // Both properties are read before resetPhone and written back after it, so the values
        // given on the command line are in place when the activity launches.
        if (device != null) {
            System.setProperty("roottools.device", device);
        }
        MainActivity activity = AppTestSupport.launch();
        AppTestSupport.waitFor(() -> !Store.getServerConfigs(activity).isEmpty());
        System.out.println("== " + activity.getTitle() + " (root: " + (device == null ? "no" : device)
                + ", font API: " + api + ")");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("stored root tips: " + Store.getRootTips(activity));
        System.out.println("stored server configs: " + Store.getServerConfigs(activity));
        // server is non-null only when it was started here, so a server named by the property is
        // left running.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A hidden view is skipped along with its whole subtree. A TextView prints its text, any other
     * view with an id prints its resource entry name in brackets, and each level adds two spaces
     * of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID) {
            System.out.println(indent + "[" + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
