/*
 * Checks HelpActivity online and offline. Online, the help page loads with the app's version in
 * the query. Offline, a retry text and a toast appear, and tapping the retry text after the
 * connection returns brings the web view back.
 */
package com.calvilor.independent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.dorvivio.android.font.bympzhxs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void onlineShowsHelpPageWithVersion() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The loaded address must end with v=1.0, so the version parameter is part of what the
        // test checks.
        assertEquals("http://font-help.example/yi_source_api/font/usage?v=1.0",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsRetryTextAndTapRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry tap.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is what AppUtils reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        View tryAgain = activity.findViewById(R.id.try_again);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        assertEquals(activity.getString(R.string.current_no_network), ShadowToast.getTextOfLatestToast());

        // The retry tap checks the network again, so the connection has to be restored before the
        // click.
        shadowOf(cm).setActiveNetworkInfo(network);
        tryAgain.performClick();
        assertEquals(View.GONE, tryAgain.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview).getVisibility());
    }
}
