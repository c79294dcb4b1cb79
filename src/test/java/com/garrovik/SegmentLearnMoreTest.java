/*
 * Opens the settings from the feed menu, runs the segments glossary entry's click listener, and
 * checks that the page it opens explains segments.
 */
package com.garrovik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.run.R;

/** Job 37: the segments entry of the settings glossary explains segments. */
public class SegmentLearnMoreTest extends AppTestBase {

    @Test
    public void glossaryEntryOpensTheSegmentsPage() {
        signIn(TOM, TOM_PASSWORD);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        shadowOf(feed).clickMenuItem(R.id.itemMenuSettings);
        SettingsActivity settings = next(feed, SettingsActivity.class);

        Preference entry = settings.findPreference(settings.getString(R.string.preference_glossary_segments_achievements_key));
        // The listener is called directly, as a tap on the preference would; an entry without a
        // listener throws here.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        LearnMoreAboutSegmentsActivity page = next(settings, LearnMoreAboutSegmentsActivity.class);
        assertTrue(texts(page), texts(page).contains("A segment is a stretch of road or trail."));
    }
}
