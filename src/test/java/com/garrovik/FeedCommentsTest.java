/*
 * Tests the comments screen reached from a feed row's long-press menu. openComments opens the
 * feed, picks the menu entry and returns the started activity; the test then sends, deletes and
 * gives kudos through its views and checks both the screen text and the server's stored comments
 * and kudos. The second test stops the server to show that a failed send puts the typed text back.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.garrovik.run.R;

/** Job 12: comments and kudos of an activity, opened from the feed row's menu. */
public class FeedCommentsTest extends FeedTestBase {

    private CommentsActivity openComments(String title) {
        FeedActivity feed = openFeed(MARIA, MARIA_PASSWORD);
        longPress(feed, title, "Comments and kudos");
        return next(feed, CommentsActivity.class);
    }

    @Test
    public void readAddDeleteKudosAndGivers() throws Exception {
        // Athlete 3 comments first, so the server's list holds that comment at index 0 and the one
        // sent below at index 1.
        as(3, "POST", "activities/105/comments", "{\"text\":\"Nice ride\"}");
        CommentsActivity screen = openComments("Morning ride");
        // startsWith is used because more text follows the first comment's row.
        waitFor(() -> texts(screen).startsWith("[No kudos yet][Comments][1][Lena Frei][Nice ride]"));

        ((TextView) screen.findViewById(R.id.comments_add_text)).setText("Thanks for the tow");
        screen.findViewById(R.id.comments_send_button).performClick();
        waitFor(() -> texts(screen).contains("[Maria Keller][Thanks for the tow]"));
        assertEquals("Thanks for the tow", server.comments(105).get(1).get("text").getAsString());

        screen.findViewById(R.id.comments_kudos_give_button).performClick();
        waitFor(() -> server.kudos(105).contains(1));
        assertEquals("1", ((TextView) screen.findViewById(R.id.comments_kudos_count)).getText().toString());

        // a long press on her own comment offers to delete it
        ListView list = (ListView) screen.findViewById(R.id.comments_list);
        // Row 1 is the signed-in athlete's own comment, and its menu offers only Delete.
        assertEquals("[Delete comment]", longPress(list.getChildAt(1), "Delete comment"));
        waitFor(() -> !texts(screen).contains("Thanks for the tow"));
        assertEquals(1, server.comments(105).size());

        // Tapping the kudos count opens the list of athletes who gave kudos.
        screen.findViewById(R.id.comments_kudos_count).performClick();
        AthleteListActivity givers = next(screen, AthleteListActivity.class);
        waitFor(() -> texts(givers).contains("[Maria Keller]"));
    }

    @Test
    public void aCommentThatCannotBeSentIsPutBack() {
        CommentsActivity screen = openComments("Morning ride");
        // Stopping the server makes the next post fail.
        server.stop();
        TextView input = (TextView) screen.findViewById(R.id.comments_add_text);
        input.setText("Still there?");
        screen.findViewById(R.id.comments_send_button).performClick();
        // The box is cleared as soon as the comment is sent and refilled when the request fails,
        // so the typed text is not lost.
        assertEquals("", input.getText().toString());
        waitFor(() -> "Still there?".equals(input.getText().toString()));
        assertTrue(texts(screen).startsWith("[The server is not responding]"));
    }
}
