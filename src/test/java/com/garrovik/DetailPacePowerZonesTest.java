/*
 * Checks the pace and power zones page. A run shows pace zones based on a race time predicted from
 * the run, and its zone buttons select a bar of the chart. The basis text opens the profile
 * editor. A ride shows power zones estimated from the athlete's weight, and a tap on its chart
 * selects a zone. Taps go through tap, which draws the view first so it knows its size, then sends
 * a touch down at the given x.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.garrovik.run.R;
import com.garrovik.ui.LabelledItem;
import com.garrovik.ui.PaceZoneBarChart;
import com.garrovik.ui.PowerZonesChart;
import com.garrovik.ui.ZoneButtons;

/** Job 21: the pace zones of a run and the power zones of a ride. */
public class DetailPacePowerZonesTest extends DetailTestBase {

    @Test
    public void runShowsPaceZonesAndItsButtonsSelectABar() {
        signIn(MARIA, MARIA_PASSWORD);
        ActivityActivity screen = open(102, "Run", 1);
        screen.findViewById(R.id.activity_pace_power_zones_button).performClick();
        // The pace and power zones button moves the screen to page 4.
        View root = this.<ActivityPacePowerZonesFragment>page(screen, 4).getView();
        // with no race in her profile: this run's time predicted for the nearest race distance the app knows
        assertTrue(texts(root), texts(root).contains("[Pace zones]") && texts(root).contains("[Based on a 5 km in 35:03]"));

        ViewGroup body = (ViewGroup) root.findViewById(R.id.activity_pace_power_zones_fragment_chart_linear_container);
        PaceZoneBarChart chart = (PaceZoneBarChart) ((ViewGroup) root.findViewById(R.id.activity_pace_power_zones_fragment_chart)).getChildAt(0);
        // The zone buttons are the last child of the chart body.
        ZoneButtons buttons = (ZoneButtons) body.getChildAt(body.getChildCount() - 1);
        // A tap 2 pixels from the right edge lands on the last button.
        tap(buttons, buttons.getWidth() - 2);
        // The chart's private selectedIndex follows the button: 5, the sixth and fastest zone.
        assertEquals(5, (int) ReflectionHelpers.getField(chart, "selectedIndex"));
        // The buttons' labels are read from their private list, and index 5 is the same zone the
        // chart selected.
        List<LabelledItem> labels = ReflectionHelpers.getField(buttons, "buttonInformation");
        // in the athlete's units: faster than 1.1 x this run's 2.45 m/s, per km
        assertEquals("< 6:10", labels.get(5).title);

        // The basis text starts the profile editor, so the athlete can set the race time the zones
        // use.
        root.findViewById(R.id.activity_pace_power_zones_fragment_basis_text).performClick();
        Intent edit = nextStarted(screen);
        assertEquals(ProfileEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the field to focus as the profileFieldFocus extra; the default of 0
        // makes a missing extra fail.
        assertEquals(2, edit.getIntExtra("profileFieldFocus", 0));
    }

    @Test
    public void rideShowsPowerZonesEstimatedFromWeight() {
        signIn(MARIA, MARIA_PASSWORD);
        // Activity 104 is a ride, so the page shows power zones instead of pace zones.
        ActivityActivity screen = open(104, "Ride", 0);
        screen.findViewById(R.id.activity_pace_power_zones_button).performClick();
        View root = this.<ActivityPacePowerZonesFragment>page(screen, 4).getView();
        assertTrue(texts(root), texts(root).contains("[Power zones]") && texts(root).contains("Estimated for a weight of 58"));
        View chart = ((ViewGroup) root.findViewById(R.id.activity_pace_power_zones_fragment_chart)).getChildAt(0);
        assertTrue(chart instanceof PowerZonesChart);
        // A tap 2 pixels from the left edge selects zone 0.
        tap(chart, 2);
        assertEquals(0, (int) ReflectionHelpers.getField(chart, "selectedIndex"));
    }

    /** Draws the view (as the screen would) and taps it at x. */
    static void tap(View view, float x) {
        // Draws on a bitmap of the view's own size, so a view with zero width or height fails
        // here.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at y = 2; the views tested here act on it alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 2, 0));
    }
}
