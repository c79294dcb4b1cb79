/*
 * Checks that an athlete whom the server marks as a super user can open the tools from the feed
 * menu, generate a ride and show app info. For any other athlete the tools must close at once. The
 * flag is set on the server before sign-in, so the account loaded at sign-in carries it.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.garrovik.data.UnsyncedActivity;
import com.garrovik.run.R;

/** Job 45: the super-user tools, for super users only. */
public class SettingsSuToolsTest extends AppTestBase {

    @Test
    public void aSuperUserOpensTheToolsFromTheMenuAndGeneratesARide() {
        server.setAthleteField(2, "super_user", true);
        signIn(TOM, TOM_PASSWORD);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertTrue(shadowOf(feed).clickMenuItem(R.id.itemMenuSuTools));
        SUToolsActivity tools = next(feed, SUToolsActivity.class);
        assertFalse(tools.isFinishing());

        tools.findViewById(R.id.tools_ridegen).performClick();
        // The first item of the generator's dialog starts the generation.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Every sync state is passed, so the generated ride is found whatever state it was saved
        // in.
        List<String> rides = app.getGateway().getUnsyncedActivityGuids(UnsyncedActivity.SyncState.values());
        assertEquals(1, rides.size());
        assertEquals(100, app.getRepository().getWaypointsCount(rides.get(0)));

        tools.findViewById(R.id.tools_info).performClick();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("App Version="));
    }

    @Test
    public void theToolsCloseForAnAthleteWhoIsNotASuperUser() {
        signIn(TOM, TOM_PASSWORD);
        assertTrue(Robolectric.buildActivity(SUToolsActivity.class).setup().get().isFinishing());
    }
}
