/*
 * Drives the record screen with GPS fixes and checks the bound service's state and distance after
 * each button tap. The second test starts from a saved speed override and checks the speed and
 * pace swap, and that the last pager page is the map.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

/** Job 26: recording from the record screen, driven by GPS fixes. */
public class RecordActivityTest extends RecordTestBase {

    @Test
    public void startLockPauseResumeFinish() {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        startRide(screen);
        assertTrue(service.isRecordingState());
        fix(52.5200, 13.4050);
        fix(52.5210, 13.4050);
        // The two fixes differ by 0.001 degree of latitude, about 111 m, shown rounded as 0.1 km.
        assertEquals(111, service.getDistance(), 1);
        assertTrue(texts(screen), texts(screen).contains("[0.1][km][Distance]"));

        // locked on start: the record button does nothing until unlocked
        tap(screen, R.id.record_buttons_record);
        assertTrue(service.isRecordingState());
        tap(screen, R.id.record_buttons_locked_unlock_button);
        tap(screen, R.id.record_buttons_record);
        assertTrue(service.isPaused());
        // A fix while paused adds nothing, so the distance stays 111 m.
        fix(52.5300, 13.4050);
        assertEquals(111, service.getDistance(), 1);

        tap(screen, R.id.record_buttons_record);
        assertTrue(service.isRecordingState());
        fix(52.5220, 13.4050);
        // After resuming, 52.5220 is 0.001 degree past 52.5210, so a second 111 m makes 222; the
        // paused fix at 52.5300 is not on the measured path.
        assertEquals(222, service.getDistance(), 1);

        tap(screen, R.id.record_buttons_stop);
        assertTrue(service.isPaused());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveActivityDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A long press on the average speed swaps speed and pace; paging to the last page then shows the map, no crash. */
    @Test
    public void speedPaceToggleThenLastPageShowsTheMap() {
        // the rider switched this screen to speed on an earlier ride: three pages, no splits
        StravaPreference.getPreferences().edit().putBoolean("pref.record.metric.override", true).commit();
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        assertTrue(texts(screen), texts(screen).contains("[--.-][km/h][Avg speed]"));
        screen.findViewById(R.id.new_ride_gauges_avg_speed).performLongClick();
        settle(300);
        assertTrue(texts(screen), texts(screen).contains("[-:--][/km][Avg pace]"));
        // Jumping to the last page index must land on the map page and stay there.
        screen.viewPager.setCurrentItem(screen.viewPager.getAdapter().getCount() - 1);
        settle(1000);
        assertEquals(screen.mapPageIndex, screen.viewPager.getCurrentItem());
    }
}
