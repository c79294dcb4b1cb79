/*
 * Exercises live tracking on the record screen against the embedded server: the info panel and
 * live FAQ, a shared status, GPS fixes sent as live points and matched to a segment, the status
 * unshared once a ride is saved, friends' live rides in the feed, and that a non-premium athlete
 * sends nothing live. A helper makes raw HTTP calls as another athlete's phone, so the server can
 * hold live data this device never sent.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Job 33: live tracking: points and status reach the server, segment matches and recording friends show; premium only. */
public class LiveTrackingTest extends RecordTestBase {

    @Test
    public void liveRunIsSentAndItsSegmentMatchShows() {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        // the live page offers live segments to a premium athlete; the info panel shares her status and explains live
        tap(screen, R.id.live_segment_upsell_button);
        // The info bar toggles the panel: this tap opens it, and the tap after the FAQ closes it
        // again.
        tap(screen, R.id.new_ride_info_bar);
        // The checkbox in the status row turns on status sharing, which the server later reports
        // as shared.
        screen.findViewById(R.id.new_ride_info_panel_status).findViewById(R.id.new_ride_info_panel_pref_checkbox).performClick();
        tap(screen, R.id.new_ride_info_panel_live_faq);
        LiveFaqActivity faq = next(screen, LiveFaqActivity.class);
        WebView page = (WebView) faq.findViewById(R.id.live_faq_web_view);
        // Robolectric records the last URL loaded into the WebView, so the FAQ must have loaded
        // the bundled live_faq.html page.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("live_faq.html"));
        tap(screen, R.id.new_ride_info_bar);

        startRide(screen);
        // Fixes are sent only after the server has created the live activity and its id is stored.
        waitFor(() -> !TextUtils.isEmpty(app.getRepository().getLiveActivityId()));
        // along the Park Loop Mile, 227 m every 4.4 s: the matched time is no whole number of seconds
        fixStep = 4400;
        // Steps of 0.003 from 8.0 while below 8.0215 give 8.0, 8.003 … 8.021, eight fixes; at
        // latitude 47.03, 0.003 degrees of longitude is about 227 m.
        for (double lng = 8.0; lng < 8.0215; lng += 0.003) {
            fix(47.03, lng);
        }
        // the server matches the segment from the points it got, and the live page shows the time
        waitFor(() -> texts(screen).contains("[Park Loop Mile][0:31]"));
        // The server holds every point sent, eight here, and the shared flag set by the panel's
        // checkbox.
        JsonObject live = server.liveActivity(app.getRepository().getLiveActivityId());
        assertEquals(8, live.getAsJsonArray("points").size());
        assertTrue(live.getAsJsonObject("status").get("shared").getAsBoolean());
    }

    /** Once a shared live ride is finished and saved, a friend no longer sees it as recording. */
    @Test
    public void finishedRideNoLongerShowsAsLive() throws Exception {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        // The same open, tick and close of the panel as above, done before the ride starts.
        tap(screen, R.id.new_ride_info_bar);
        screen.findViewById(R.id.new_ride_info_panel_status).findViewById(R.id.new_ride_info_panel_pref_checkbox).performClick();
        tap(screen, R.id.new_ride_info_bar);
        startRide(screen);
        waitFor(() -> !TextUtils.isEmpty(app.getRepository().getLiveActivityId()));
        String liveId = app.getRepository().getLiveActivityId();
        fix(47.03, 8.0);
        fix(47.03, 8.003);
        // Once the server has a shared flag, athlete 2, a follower, sees the recording athlete
        // among friends.
        waitFor(() -> server.liveActivity(liveId).getAsJsonObject("status").has("shared"));
        assertTrue(as(2, "GET", "live/athletes/friends", null).contains("Keller"));

        String statusPut = "PUT /api/v3/live/activities/" + liveId + "/status";
        // Counts the status updates so far, so the wait below catches the one sent on finish.
        long sent = server.received().stream().filter(r -> r.startsWith(statusPut)).count();
        finishAndSave(screen, "Evening ride");
        waitFor(() -> server.received().stream().filter(r -> r.startsWith(statusPut)).count() > sent);
        // After saving, the status is unshared and the friends list is empty.
        assertFalse(server.liveActivity(liveId).getAsJsonObject("status").get("shared").getAsBoolean());
        assertEquals("[]", as(2, "GET", "live/athletes/friends", null));
    }

    @Test
    public void friendsRecordingShowInTheFeed() throws Exception {
        // Maria records with her status shared on her own phone; Tom, who follows her, opens his feed here
        String liveId = otherPhone(1, "POST", "live/activities", "{\"activity_type\": 1}").get("id").getAsString();
        // Athlete 1 creates a live activity and shares its status from outside the app, so this
        // device, signed in as athlete 2, only reads it.
        otherPhone(1, "PUT", "live/activities/" + liveId + "/status",
                "{\"shared\": true, \"elapsed_time\": 600, \"distance\": 4200, \"activity_type\": 1, \"updated_at\": 1}");
        NewRideActivity screen = openRecordScreen(TOM, TOM_PASSWORD);
        // Selecting the activity tab leads to the feed; the settle gives its live-friends request
        // time to return.
        NavigationUtils.selectTab(screen.getSupportActionBar(), NavTab.ACTIVITY);
        FeedActivity feed = next(screen, FeedActivity.class);
        settle(1000);
        assertTrue(texts(feed), texts(feed).contains("[1 friend is recording]"));

        // (the feed's own tab bar has asked for the feed again meanwhile)
        while (shadowOf(feed).getNextStartedActivity() != null) {
        }
        ((ViewGroup) feed.findViewById(R.id.live_friends_fragment)).getChildAt(0).performClick();
        // The queue was drained above, so the next started activity is the one opened by tapping
        // the live-friends entry.
        AthleteListActivity list = next(feed, AthleteListActivity.class);
        settle(1000);
        assertTrue(texts(list), texts(list).contains("Maria Keller"));
    }

    @Test
    public void liveStaysPremiumOnly() {
        // a matching setting left on does not send a non-premium athlete's ride live
        StravaPreference.getPreferences().edit().putBoolean(StravaPreference.SEGMENT_MATCHING.getKey(), true).commit();
        NewRideActivity screen = openRecordScreen(TOM, TOM_PASSWORD);
        // Matching is forced on in preferences, yet for this non-premium athlete neither the start
        // nor the fixes produce any /live/ request.
        startRide(screen);
        fix(47.03, 8.0);
        fix(47.03, 8.003);
        assertFalse(server.received().toString(), server.received().toString().contains("/live/"));

        // and the live page sells premium instead
        tap(screen, R.id.live_segment_upsell_button);
        // For a non-premium athlete the live page's button opens the premium screen.
        next(screen, PremiumActivity.class);
    }

    /** A call the athlete's app on another phone makes to the server. */
    private JsonObject otherPhone(int athleteId, String method, String path, String json) throws Exception {
        // Goes straight to the embedded server on loopback with the server's token for the given
        // athlete, outside the app's own network stack and sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v3/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "access_token " + server.tokenFor(athleteId));
        c.setRequestProperty("Content-Type", "application/json");
        // Output must be enabled to send a body; every call here sends one.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response as one JSON object; HttpURLConnection throws on an error
        // status, so a failed call fails the test.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
