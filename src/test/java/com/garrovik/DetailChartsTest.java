/*
 * Checks the charts page of a run with heart rate data. The chart opens on pace, its first tab
 * button switches to elevation and its third to heart rate. Each switch is checked through the
 * range unit and the highest value of the series that labels the plot's axes, read from the plot's
 * private entries by reflection.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.a.e.XYSeries;
import com.garrovik.run.R;

/** Job 19: the charts page draws elevation, pace and heart rate from the activity's streams. */
public class DetailChartsTest extends DetailTestBase {

    @Test
    public void tabsSwitchBetweenPaceElevationAndHeartRate() {
        signIn(MARIA, MARIA_PASSWORD);
        // Adds a run that has heart rate data and keeps its id, since the charts need the heart
        // rate stream.
        int run = addHeartRateRun();
        ActivityActivity screen = open(run, "Run", 0);
        screen.findViewById(R.id.activity_charts_button).performClick();
        View root = this.<ActivityChartsFragment>page(screen, 2).getView();
        // The plot is the chart frame's second child.
        View plot = ((ViewGroup) root.findViewById(R.id.chart_frame)).getChildAt(1);
        ViewGroup tabs = (ViewGroup) root.findViewById(R.id.chart_tab_buttons);

        // a run opens on pace
        assertEquals(screen.getString(R.string.unit_per_km), axis(plot).getRangeUnit());
        // The first tab button is elevation; its top of 513 m is checked within 1 m.
        tabs.getChildAt(0).performClick();
        assertEquals(screen.getString(R.string.unit_meters), axis(plot).getRangeUnit());
        assertEquals(513.0, max(axis(plot)), 1.0);
        // The third button is heart rate, whose highest sample, 170, must also appear as a label
        // on the page.
        tabs.getChildAt(2).performClick();
        assertEquals(screen.getString(R.string.unit_bpm), axis(plot).getRangeUnit());
        assertEquals(170.0, max(axis(plot)), 0.01);
        assertTrue(texts(root), texts(root).contains("[170]"));
    }

    /** The series the plot's axes follow: the last one added that labels them. */
    static XYSeries axis(View plot) {
        // Stays null when no entry labels the axes, and the callers then fail when they read it.
        XYSeries axis = null;
        for (Object entry : ReflectionHelpers.<List<?>>getField(plot, "entries")) {
            // When several entries label the axes, the loop keeps overwriting, so the last one in
            // the list wins.
            if (ReflectionHelpers.<Boolean>getField(entry, "labelsAxes")) {
                axis = ReflectionHelpers.getField(entry, "series");
            }
        }
        return axis;
    }

    static double max(XYSeries series) {
        // Starting from negative infinity means an empty series returns negative infinity rather
        // than zero.
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < series.size(); i++) {
            max = Math.max(max, series.getY(i).doubleValue());
        }
        return max;
    }
}
