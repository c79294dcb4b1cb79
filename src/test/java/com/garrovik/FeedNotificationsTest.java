/*
 * Tests the notification list opened from the feed badge. openNotifications has other athletes
 * create two notifications for athlete 1, refreshes the feed until the badge reads 2, then builds
 * the popup activity from the badge's intent and waits for its rows. listAndMarkRead drives the
 * feed and popup lifecycles until read dates reach the server; tapOpensTheTarget checks that a tap
 * marks only its own item.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.google.gson.JsonElement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.garrovik.run.R;

/** Job 10: the feed's notification badge opens the list; leaving it marks all read, a tap opens the target. */
public class FeedNotificationsTest extends FeedTestBase {

    /** Whether the server holds Maria's i-th notification (newest first) as read. */
    private boolean isRead(int i) {
        JsonElement date = server.notifications(1).get(i).getAsJsonObject().get("read_date");
        // A missing read_date and a JSON null both count as unread.
        return date != null && !date.isJsonNull();
    }

    /** Tom gives kudos and Nina follows while Maria's feed is open; she refreshes and opens the badge. */
    private ActivityController<StravaPopupActivity> openNotifications() throws Exception {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        // One kudos on activity 104 and one new follower give two unread notifications.
        as(2, "POST", "activities/104/kudos", null);
        int nina = server.createAthlete("nina@example.com", "secret1", "Nina", "Neu");
        as(nina, "POST", "athletes/1/follow", null);
        shadowOf(feed).clickMenuItem(R.id.itemMenuRefresh);
        TextView count = (TextView) feed.findViewById(R.id.notifications_count_textview);
        waitFor(() -> "2".equals(count.getText().toString()));
        feed.findViewById(R.id.notifications_badge_layout).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        // A popupType of 1 is what the badge sends for the notification list.
        assertEquals(1, intent.getIntExtra("popupType", 0));
        // The started intent is only recorded, so it is built into a controller here to bring the
        // popup up.
        ActivityController<StravaPopupActivity> popup = Robolectric.buildActivity(StravaPopupActivity.class, intent).setup();
        waitFor(() -> texts(popup.get()).contains("kudos"));
        return popup;
    }

    @Test
    public void listAndMarkRead() throws Exception {
        ActivityController<StravaPopupActivity> popup = openNotifications();
        assertEquals("[Today][2][Nina Neu is now following you][Tom gave you kudos][Hill repeats]", texts(popup.get()));
        // leaving the list marks its items read; the feed sends that when it comes back
        feedController.pause();
        popup.pause().stop().destroy();
        feedController.resume();
        waitFor(() -> isRead(0));
        assertTrue(isRead(1));
        // Once both items are read, the badge count falls to 0.
        waitFor(() -> "0".equals(((TextView) feedController.get().findViewById(R.id.notifications_count_textview)).getText().toString()));
    }

    @Test
    public void tapOpensTheTarget() throws Exception {
        ActivityController<StravaPopupActivity> popup = openNotifications();
        ListView list = (ListView) popup.get().findViewById(R.id.notifications_listview);
        // The kudos row at position 1 (newest first) opens the comments of activity 104.
        View kudos = list.getChildAt(1);
        list.performItemClick(kudos, 1, 0);
        Intent comments = shadowOf(popup.get()).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(104, comments.getIntExtra("rideId", 0));
        // Only the tapped notification becomes read; the follow at index 0 stays unread.
        waitFor(() -> isRead(1));
        assertFalse(isRead(0));
    }
}
