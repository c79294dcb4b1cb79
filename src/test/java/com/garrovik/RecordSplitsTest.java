/*
 * Drives a recorded run far enough to pass one kilometer, then checks the spoken announcement, its
 * repeat on a timer tap and the splits table. What was spoken is read from the Robolectric shadow
 * of the last TextToSpeech the screen created. That is why the engine is reported ready by hand
 * before recording starts.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

/** Job 31: each kilometer is spoken as it is passed, again on a tap on the timer, and the splits page lists it. */
public class RecordSplitsTest extends RecordTestBase {

    @Test
    public void kilometerIsSpokenAndListed() {
        // The audio setting is written with commit before the screen opens, so the screen can read
        // it when it starts.
        StravaPreference.getPreferences().edit().putString(StravaPreference.AUDIO_UPDATES.getKey(), "whole").commit();
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        // the speech engine reports it is ready
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        startRide(screen);
        // 333 m every 5 s: the fourth fix passes the first kilometer
        for (double lat = 52.500; lat < 52.507; lat += 0.003) {
            fix(lat, 13.4050);
        }
        // The three fixes so far cover about 666 m, so nothing may have been spoken yet.
        assertEquals(List.of(), shadowOf(tts).getSpokenTextList());
        // The fourth fix brings the route to 0.009 degrees north of the start, about 1000 m, dated
        // 15 s after the first fix.
        fix(52.509, 13.4050);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(1, spoken.size());
        assertTrue(spoken.get(0), spoken.get(0).matches("1 kilometer in 1[5-6] seconds"));
        tap(screen, R.id.new_ride_gauges_chronometer);
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());

        // the splits page: the split under way on top, then the finished kilometer at about 0:15 a km
        screen.viewPager.setCurrentItem(2);
        settle(1000);
        String table = DetailTestBase.texts(screen.findViewById(R.id.new_ride_splits_table));
        assertTrue(table, table.matches("\\[0\\]\\[0:1[5-7]\\]\\[1\\]\\[0:1[5-7]\\]"));
    }
}
