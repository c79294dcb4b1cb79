/*
 * Walks the information entries of the settings screen, reached from the feed menu, and checks
 * that each opens the expected activity with visible text. For pages that show an HTML asset in a
 * WebView, the last loaded URL must point at that asset. The asset is also opened from the app's
 * assets to prove the file is packaged. The tour entry has its own test, because it opens the
 * explore screen with a tour overlay rather than a page.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.run.R;

/** Job 44: each glossary, legal, about, how-it-works, support and tour entry of the settings opens its page. */
public class SettingsInfoPagesTest extends AppTestBase {
    /**
     * Each row holds the key's string resource, the activity that must open, and the asset name
     * under html/, or null when the page loads no asset. Both heart-rate entries lead to the same
     * page.
     */
    private static final Object[][] PAGES = {
        {R.string.preference_glossary_best_efforts_key, HTMLViewActivity.class, "glossary_best_efforts.html"},
        {R.string.preference_glossary_cycling_power_key, HTMLViewActivity.class, "glossary_cycling_power.html"},
        {R.string.preference_glossary_elevation_correction_key, HTMLViewActivity.class, "glossary_elevation_correction.html"},
        {R.string.preference_glossary_running_pace_key, HTMLViewActivity.class, "glossary_running_pace.html"},
        {R.string.preference_glossary_suffer_score_key, HTMLViewActivity.class, "glossary_strava_suffer_score.html"},
        {R.string.preference_glossary_syncing_activities_key, HTMLViewActivity.class, "glossary_syncing_activities.html"},
        {R.string.preference_glossary_heart_rate_monitoring_key, HeartRateInformationActivity.class, "glossary_heart_rate_monitoring.html"},
        {R.string.preference_zephyr_more_info_key, HeartRateInformationActivity.class, "glossary_heart_rate_monitoring.html"},
        {R.string.preference_glossary_segments_achievements_key, LearnMoreAboutSegmentsActivity.class, null},
        {R.string.preferences_legal_about_privacy_policy_key, HTMLViewActivity.class, "privacy_policy.html"},
        {R.string.preferences_legal_about_terms_and_conditions_key, HTMLViewActivity.class, "terms.html"},
        {R.string.preferences_legal_about_copyright_key, CopyrightInformationActivity.class, "copyright.html"},
        {R.string.preference_privacy_control_information_key, HTMLViewActivity.class, "privacy_controls.html"},
        {R.string.preference_global_privacy_more_key, HTMLViewActivity.class, "privacy_enhanced_mode.html"},
        {R.string.preference_about_strava_key, SettingsAboutStravaActivity.class, null},
        {R.string.preference_how_strava_works_key, SettingsHowStravaWorksActivity.class, null},
        {R.string.preference_support_key, SettingsSupportViewActivity.class, "faq.html"},
    };

    @Test
    public void eachInfoEntryOpensItsPage() throws Exception {
        SettingsActivity settings = settingsFromTheFeedMenu();
        for (Object[] page : PAGES) {
            // Every entry is tapped on the same settings screen; asSubclass narrows the row's
            // class so that next can return the page as an Activity.
            Activity shown = next(tap(settings, settings.getString((Integer) page[0])), ((Class<?>) page[1]).asSubclass(Activity.class));
            assertFalse(page[1] + " " + texts(shown), texts(shown).isEmpty());
            if (page[2] != null) {
                // The URL is read from the first WebView found in the page's view tree.
                assertEquals("file:///android_asset/html/" + page[2], shadowOf(webView(shown.getWindow().getDecorView())).getLastLoadedUrl());
                // Opening throws when the asset is missing, which fails the test through the
                // throws clause; the stream is closed at once.
                app.getAssets().open("html/" + page[2]).close();
            }
        }
    }

    @Test
    public void theTourOpensExploreWithTheTour() {
        SettingsActivity settings = settingsFromTheFeedMenu();
        Activity explore = next(tap(settings, settings.getString(R.string.preference_how_this_app_works_key)),
                app.getSegmentExploreActivityClass());
        settle(100);
        assertEquals(View.VISIBLE, explore.findViewById(R.id.tour_background).getVisibility());
        CharSequence header = ((TextView) explore.findViewById(R.id.tour_header)).getText();
        // The header must be non-empty and appear among the screen's texts, so an empty header
        // cannot pass by matching "[]".
        assertTrue(texts(explore), header.length() > 0 && texts(explore).contains("[" + header + "]"));
    }

    private SettingsActivity settingsFromTheFeedMenu() {
        signIn(TOM, TOM_PASSWORD);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertTrue(shadowOf(feed).clickMenuItem(R.id.itemMenuSettings));
        return next(feed, SettingsActivity.class);
    }

    /** A tap on the entry: its click listener runs, as Preference.performClick does. */
    private static SettingsActivity tap(SettingsActivity settings, String key) {
        Preference entry = settings.findPreference(key);
        // The listener must report the click as handled; an entry without a listener throws here.
        assertTrue(key, entry.getOnPreferenceClickListener().onPreferenceClick(entry));
        return settings;
    }

    /**
     * Depth-first search returning the first WebView found, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
