/*
 * Checks that web links from emails reach the launcher and end on the matching screen. A local JDK
 * HttpServer plays the link tracker: the JVM's http proxy properties send the link host's requests
 * to it, and it answers each one with a 302 to the mobile site path. The open helper resolves a
 * browsable VIEW intent to the splash activity, creates it, waits for the screen it starts and
 * checks that the screen stays open. The tracker and proxy properties live for one test and are
 * removed in the After method.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 7: a link from an email reaches the launcher, goes through the link tracker (answered here by
 * a small server that the JVM's proxy setting routes the link host to) and opens its screen.
 */
public class StartDeepLinkTest extends AppTestBase {
    /**
     * Started inside the test and stopped after it; the proxy properties are cleared at the same
     * time so later tests do not route http through a server that is gone.
     */
    private HttpServer tracker;

    @After
    public void stopTracker() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        tracker.stop(0);
    }

    @Test
    public void activitySegmentAndAthleteLinksOpenTheirScreens() throws Exception {
        // Port 0 lets the system choose a free port, read back below for the proxy setting.
        tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tracker.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Location", "https://m.sportsapp.example" + path.substring(path.indexOf("/", 1)));
            // A length of -1 sends the redirect with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        tracker.start();
        // These properties cover plain http connections, which is why the test links use http: the
        // links host never has to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(tracker.getAddress().getPort()));
        signIn(TOM, TOM_PASSWORD);

        Intent activity = open("http://links.sportsapp.example/e1/activities/105", ActivityActivity.class);
        // The activity id 105 from the redirected path reaches the activity screen as its rideId
        // extra.
        assertEquals(105, activity.getIntExtra("rideId", 0));
        Intent segment = open("http://links.sportsapp.example/e2/segments/2", SegmentActivity.class);
        assertEquals("https://m.sportsapp.example/segments/2", segment.getDataString());
        Intent athlete = open("http://links.sportsapp.example/e3/athletes/1", app.getHomeActivityClass());
        assertEquals(1, athlete.getIntExtra("athleteId", 0));
    }

    /** Opens the link as the system does, checks the launcher takes it and returns the screen's intent. */
    private Intent open(String link, Class<? extends Activity> screen) {
        // The BROWSABLE category makes the intent look like one sent from a browser or mail app,
        // so only activities with a browsable link filter can take it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Only create is run: the splash handles the link in creation and finishes at once, which
        // is asserted next.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).create().get();
        assertTrue(splash.isFinishing());
        // The screen is started only after the tracker answers, so the test polls for it; peek
        // keeps the intent for the next helper.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent opened = shadowOf(splash).peekNextStartedActivity();
        // The expected screen class is passed to next, and the screen it returns must not finish
        // itself on the intent it got.
        assertFalse(next(splash, screen).isFinishing());
        return opened;
    }
}
