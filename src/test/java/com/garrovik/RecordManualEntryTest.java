/*
 * Fills the manual-entry dialog from the record screen's menu by turning its wheel pickers. It
 * then checks the derived third value, the save button's state, the upload and how a picker
 * reopens. The pick helper finds every wheel in a picker by a depth-first walk of its views, sets
 * them in that order and confirms with OK.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;

/** Job 28: an activity entered by hand from the record screen's menu reaches the server. */
public class RecordManualEntryTest extends RecordTestBase {

    @Test
    public void saveStaysOffUntilTimeIsPickedAndTheEntryIsUploaded() throws Exception {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        shadowOf(screen).clickMenuItem(R.id.itemMenuManualEntry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ManualActivityDialog);
        View save = dialog.findViewById(R.id.save_activity_save_btn);
        assertFalse(save.isEnabled());

        pick(dialog, R.id.save_activity_distance_layout, 20);
        assertFalse(save.isEnabled());
        pick(dialog, R.id.save_activity_time_layout, 1);
        // Save turns on only when both distance and time are set; distance alone leaves it off.
        assertTrue(save.isEnabled());
        // the speed follows from the distance and time picked
        String form = DetailTestBase.texts(dialog.getWindow().getDecorView());
        // Distance row 20 gives 20 km and time row 1 gives 1:00:00, so the speed is 20 / 1 = 20
        // km/h.
        assertTrue(form, form.contains("[1:00:00][20 km][20 km/h]"));
        save.performClick();
        settle(300);

        next(screen, FeedActivity.class);
        // Saving opens the feed, and the upload runs in the services the screen started, which the
        // test runs by hand.
        runStartedServices();
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        int id = server.activityIds(1).get(0);
        JsonObject sent = server.activity(id);
        // Uploaded in metres and seconds: 20 km is 20000 and one hour is 3600, flagged as manual.
        assertEquals(20000, sent.get("distance").getAsDouble(), 1);
        assertEquals(3600, sent.get("elapsed_time").getAsInt());
        assertTrue(sent.get("manual").getAsBoolean());
    }

    /** A rider set to miles who picks 10 km at 8 mph gets the time those give: 46:36. */
    @Test
    public void timeFollowsKilometersPickedAgainstSpeedInMiles() {
        // Athlete 1, the account signed in below, is switched to imperial units, so speed is
        // picked in mph.
        server.setAthleteField(1, "measurement_preference", "feet");
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        shadowOf(screen).clickMenuItem(R.id.itemMenuManualEntry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 10, .0 and km on the distance wheels, then 8 mph: the time is derived from the two
        pick(dialog, R.id.save_activity_distance_layout, 10, 0, 1);
        pick(dialog, R.id.save_activity_pace_speed_layout, 8);
        String form = DetailTestBase.texts(dialog.getWindow().getDecorView());
        // 10 km is 6.21 mi, at 8 mph 2796 s
        assertTrue(form, form.contains("[46:36][10 km][8 mph]"));
    }

    /** The distance picked, 5.2 km, is what the distance picker shows when it is opened again. */
    @Test
    public void distancePickerReopensOnTheDistancePicked() {
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        shadowOf(screen).clickMenuItem(R.id.itemMenuManualEntry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.save_activity_distance_layout, 5, 2);
        dialog.findViewById(R.id.save_activity_distance_layout).performClick();
        settle(100);
        List<WheelView> wheels = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        // The wheels come back on rows 5 and 2, the values last confirmed.
        assertEquals(5, wheels.get(0).getCurrentItem());
        assertEquals(2, wheels.get(1).getCurrentItem());
    }

    /** Opens the field's wheel picker, turns its wheels in order to the given rows and presses OK. */
    private static void pick(Dialog dialog, int field, int... rows) {
        dialog.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = wheels(picker.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < rows.length; i++) {
            // Wheels past the given rows keep their current rows.
            wheels.get(i).setCurrentItem(rows[i]);
        }
        picker.findViewById(R.id.wheel_picker_dialog_ok_button).performClick();
        settle(100);
    }

    private static List<WheelView> wheels(View view, List<WheelView> found) {
        // The walk is depth-first with children in order, so wheels are listed in view-tree order,
        // the order that pick's rows follow.
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
