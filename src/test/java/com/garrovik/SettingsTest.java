/*
 * Checks that settings opened from the feed menu split into athlete settings, which are saved to
 * the server, and device settings, which stay local across logout. The server side is read through
 * the test server's stored athlete and a count of athlete POST and PUT requests. A second test
 * turns on Robolectric's activity check and taps the rate and subscription entries, so a store
 * intent with no app to take it would throw.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garrovik.run.R;

/** Job 43: settings opened from the menu; athlete settings go to the server, local ones stay. */
public class SettingsTest extends AppTestBase {

    @Test
    public void athleteSettingsAreSavedToTheServerAndLocalOnesStayOnTheDevice() {
        signIn(TOM, TOM_PASSWORD);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertTrue(shadowOf(feed).clickMenuItem(R.id.itemMenuSettings));
        SettingsActivity settings = next(feed, SettingsActivity.class);

        ((ListPreference) settings.findPreference("pref.units_of_measure")).setValue("standard");
        // Choosing standard units is expected to reach the server as measurement_preference feet.
        waitFor(() -> "feet".equals(server.athlete(2).get("measurement_preference").getAsString()));
        ((CheckBoxPreference) settings.findPreference("pref.global_privacy")).setChecked(true);
        // has is checked first because the field may be absent until the save arrives.
        waitFor(() -> server.athlete(2).has("global_privacy") && server.athlete(2).get("global_privacy").getAsInt() == 1);

        long saves = saves();
        assertTrue(saves > 0);
        ((ListPreference) settings.findPreference("pref.start_activity")).setValue("record");
        settle(100);
        // The unchanged count shows that the local start_activity change sent no request.
        assertEquals(saves, saves());

        app.logout(null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("record", prefs.getString("pref.start_activity", null));
        // After logout the local start screen remains but the synced units are gone.
        assertFalse(prefs.contains("pref.units_of_measure"));
    }

    /** On a device without a store app, rating the app or managing the subscription from the settings does not crash. */
    @Test
    public void storeEntriesDoNotCrashWithoutAStoreApp() {
        // Set before sign-in so that the athlete loaded at sign-in carries this plan.
        server.setAthleteField(1, "plan", "google-play-run");
        signIn(MARIA, MARIA_PASSWORD);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertTrue(shadowOf(feed).clickMenuItem(R.id.itemMenuSettings));
        SettingsActivity settings = next(feed, SettingsActivity.class);
        // From here on, starting an activity that nothing resolves throws
        // ActivityNotFoundException instead of passing silently.
        shadowOf(app).checkActivities(true);

        Preference rate = settings.findPreference(settings.getString(R.string.preference_rate_this_app_key));
        assertTrue(rate.getOnPreferenceClickListener().onPreferenceClick(rate));
        // The rate entry opens a dialog first; its positive button is pressed to follow the entry
        // through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        Preference manage = settings.findPreference(settings.getString(R.string.preferences_subscription_cta_key));
        assertTrue(manage.getOnPreferenceClickListener().onPreferenceClick(manage));
        settle(100);
        assertFalse(settings.isFinishing());
    }

    private long saves() {
        // Counts the POST and PUT requests to the athlete path that carry a query.
        return server.received().stream().filter(r -> r.startsWith("POST /api/v3/athlete?") || r.startsWith("PUT /api/v3/athlete?")).count();
    }
}
