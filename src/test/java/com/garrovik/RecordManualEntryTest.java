package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        assertTrue(save.isEnabled());
        // the speed follows from the distance and time picked
        String form = DetailTestBase.texts(dialog.getWindow().getDecorView());
        assertTrue(form, form.contains("[1:00:00][20 km][20 km/h]"));
        save.performClick();
        settle(300);

        next(screen, FeedActivity.class);
        runStartedServices();
        waitFor(() -> app.getGateway().getAllUnsyncedActivities().isEmpty());
        int id = server.activityIds(1).get(0);
        JsonObject sent = server.activity(id);
        assertEquals(20000, sent.get("distance").getAsDouble(), 1);
        assertEquals(3600, sent.get("elapsed_time").getAsInt());
        assertTrue(sent.get("manual").getAsBoolean());
    }

    /** Opens the field's wheel picker, turns its first wheel to the given row and presses OK. */
    private static void pick(Dialog dialog, int field, int row) {
        dialog.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        firstWheel(picker.getWindow().getDecorView()).setCurrentItem(row);
        picker.findViewById(R.id.wheel_picker_dialog_ok_button).performClick();
        settle(100);
    }

    private static WheelView firstWheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WheelView found = firstWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
