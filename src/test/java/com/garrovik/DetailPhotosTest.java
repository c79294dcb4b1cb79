/*
 * Checks the photo pager of an activity while photo requests can't reach their site. The summary
 * shows a count of one photo, and tapping it opens a dialog whose pager holds one page. That page
 * shows the load error, the counter and a connect link in place of the image. The link starts a
 * view intent for the connect URI and closes the dialog. The HTTPS proxy properties set for this
 * test are cleared after each test, so they don't reach later tests in the same JVM.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import com.garrovik.run.R;

/** Job 23: the photos of an activity, opened from the summary's photo count, with the network off. */
public class DetailPhotosTest extends DetailTestBase {

    @After
    public void networkBack() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void photoPageShowsCounterErrorAndConnectLink() throws Exception {
        // photos are served from the photo site: send its requests to a closed local port
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // With host and port both set, HTTPS requests go to the closed port.
        System.setProperty("https.proxyHost", "127.0.0.1");

        signIn(MARIA, MARIA_PASSWORD);
        ActivityActivity screen = open(104, "Ride", 0);
        View summary = this.<ActivitySummaryFragment>page(screen, 0).getView();
        // The count comes from the activity's data, not from the photo site, so it is shown even
        // with the site unreachable.
        assertEquals("1", ((android.widget.TextView) summary.findViewById(R.id.activity_summary_fragment_main_photo_count)).getText().toString());
        summary.findViewById(R.id.activity_summary_fragment_main_social_photos).performClick();
        settle(100);
        // The photo dialog is added with the tag "dialog".
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ViewPager pager = (ViewPager) dialog.getView().findViewById(R.id.photos_dialog_pager);
        // The pager gets its adapter later than the dialog, so this waits for both the adapter and
        // the single page.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 1);
        View page = pager.getChildAt(0);
        // The error text shows only after the photo load has failed, so it is polled.
        waitFor(() -> page.findViewById(R.id.photo_error_text).getVisibility() == View.VISIBLE);
        assertFalse(page.findViewById(R.id.photo_image).isShown());
        // With the error shown, the page's texts are exactly the error, the counter and the link.
        assertEquals("[The photo could not be loaded.][1 of 1][Connect to Instagram]", texts(page));

        page.findViewById(R.id.photo_cta).performClick();
        Intent connect = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, connect.getAction());
        // The link opens the connect URI from the string resources.
        assertEquals(screen.getString(R.string.photos_connect_uri), connect.getDataString());
        settle(100);
        // Following the link also closes the dialog, after the pause of 100.
        assertFalse(dialog.isAdded());
    }
}
