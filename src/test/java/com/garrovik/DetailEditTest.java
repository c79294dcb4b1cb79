/*
 * Checks editing an activity from its screen's menu. For a recorded run, the edit dialog renames
 * it and toggles private, and the new name reaches the server and then the summary page while the
 * gear is left as it was. For a manual activity made over the API, a dialog of the manual kind
 * keeps its distance, time and start date through the save. For another athlete's activity, the
 * edit item is hidden.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.run.R;

/** Job 24: the owner edits an activity from its screen's menu. */
public class DetailEditTest extends DetailTestBase {

    @Test
    public void renameReachesServerAndSummary() {
        signIn(MARIA, MARIA_PASSWORD);
        // Activity 102 belongs to Maria, who is signed in, so the edit item is shown.
        ActivityActivity screen = open(102, "Run", 1);
        Dialog dialog = edit(screen);
        // A recorded run gets the plain save dialog, not the manual one.
        assertFalse(dialog instanceof ManualActivityDialog);
        ((EditText) dialog.findViewById(R.id.save_activity_name)).setText("Renamed run");
        // Clicking the private control flips its state, and the server must then report the
        // activity as private.
        dialog.findViewById(R.id.save_activity_private).performClick();
        dialog.findViewById(R.id.save_activity_save_btn).performClick();

        // The save goes to the server in the background, so this polls the server's copy until the
        // new name arrives.
        waitFor(() -> "Renamed run".equals(server.activity(102).get("name").getAsString()));
        assertTrue(server.activity(102).get("private").getAsBoolean());
        // The gear id was not touched in the dialog and must come back unchanged.
        assertEquals("g1", server.activity(102).get("gear_id").getAsString());
        // The summary page updates from the saved activity, which can come later than the server
        // write.
        waitFor(() -> texts(this.<ActivitySummaryFragment>page(screen, 0).getView()).contains("[Renamed run]"));
    }

    @Test
    public void manualActivityKeepsItsTimeAndDistance() throws Exception {
        signIn(MARIA, MARIA_PASSWORD);
        // Creates a manual run with no track over the API, and the returned JSON gives its id and
        // start date.
        JsonObject made = JsonParser.parseString(as(1, "POST", "activities",
                "{\"name\":\"Treadmill\",\"type\":\"Run\",\"distance\":5000,\"elapsed_time\":1800}")).getAsJsonObject();
        int id = made.get("id").getAsInt();
        ActivityActivity screen = open(id, "Run", 0);
        Dialog dialog = edit(screen);
        assertTrue(dialog instanceof ManualActivityDialog);
        ((EditText) dialog.findViewById(R.id.save_activity_name)).setText("Gym run");
        dialog.findViewById(R.id.save_activity_save_btn).performClick();

        waitFor(() -> "Gym run".equals(server.activity(id).get("name").getAsString()));
        // Distance is compared as a double within half a meter of the 5000 sent.
        assertEquals(5000.0, server.activity(id).get("distance").getAsDouble(), 0.5);
        assertEquals(1800, server.activity(id).get("elapsed_time").getAsLong());
        // The start date set when the activity was made must survive the edit as the same JSON
        // value.
        assertEquals(made.get("start_date"), server.activity(id).get("start_date"));
    }

    @Test
    public void onlyTheOwnerCanEdit() {
        signIn(TOM, TOM_PASSWORD);
        ActivityActivity screen = open(102, "Run", 1);
        // Tom is not the owner of activity 102, so his menu hides the edit item.
        assertFalse(menu(screen).findItem(R.id.activity_edit_menu_item).isVisible());
    }

    private Dialog edit(ActivityActivity screen) {
        // Checks that the item is visible before it is used, so a hidden item fails here and not
        // later.
        assertTrue(menu(screen).findItem(R.id.activity_edit_menu_item).isVisible());
        assertTrue(menu(screen).performIdentifierAction(R.id.activity_edit_menu_item, 0));
        settle(100);
        // The dialog shows after the menu action has run, so the latest dialog is the edit dialog.
        return ShadowDialog.getLatestDialog();
    }
}
