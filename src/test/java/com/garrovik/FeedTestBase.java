/*
 * Helpers shared by feed tests. openFeed signs in, builds the feed with the navigation's Activity
 * intent and keeps its controller for later lifecycle steps; page returns a pager fragment, and
 * rows, titles, row and shown read the lists back. longPress opens a row's context menu, records
 * every entry and clicks the chosen one. The helpers poll through waitFor and settle from
 * AppTestBase, so loads must finish within its limit.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.Session;
import com.garrovik.run.R;
import com.garrovik.ui.ActivitiesListFragment;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;

/** Opens the feed as the navigation spinner does and reads its lists. */
public abstract class FeedTestBase extends AppTestBase {

    /**
     * Set by openFeed and used by tests that pause or resume the feed around other screens; null
     * until openFeed runs.
     */
    protected ActivityController<FeedActivity> feedController;

    /** A test that plays Facebook's login leaves no session behind. */
    @After
    public void dropFacebookSession() {
        Session.setActiveSession(null);
    }

    /** Signs in and opens the feed with the intent the navigation's "Activity" item starts. */
    protected FeedActivity openFeed(String email, String password) {
        signIn(email, password);
        feedController = Robolectric.buildActivity(FeedActivity.class, NavigationUtils.createTabIntent(NavTab.ACTIVITY, app)).setup();
        View following = page(feedController.get(), 0).getView();
        // The wait ends when the first page has rows or shows its empty view, so a feed with no
        // activities also opens.
        waitFor(() -> ((ListView) following.findViewById(android.R.id.list)).getCount() > 0
                || following.findViewById(R.id.activity_list_empty).getVisibility() == View.VISIBLE);
        settle(1000);
        return feedController.get();
    }

    protected static ActivitiesListFragment page(FeedActivity feed, int index) {
        // Gives back the adapter's fragment for that position; the cast fails if the page is not
        // an activities list.
        return (ActivitiesListFragment) feed.pager.getAdapter().instantiateItem(feed.pager, index);
    }

    /** The rows a list holds (all of them, not only those on screen). */
    protected static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null recycled view makes the adapter build a row for every position, including
            // rows scrolled off screen.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Waits until the page lists these titles, in order. */
    protected static void assertTitles(List<String> expected, ActivitiesListFragment page) {
        try {
            // On timeout, assertEquals reports the expected list against the current titles
            // instead of the bare timeout.
            waitFor(() -> expected.equals(titles(page)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, titles(page));
        }
    }

    /** The visible texts under a view, in layout order, each in brackets. */
    protected static String shown(View view) {
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts add nothing, so a TextView "Run" whose group sibling shows "5 km" yields
        // "[Run][5 km]".
        String s = view instanceof TextView && ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += shown(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    /** The titles of a feed page's rows, in order. */
    protected static List<String> titles(ActivitiesListFragment page) {
        List<String> titles = new ArrayList<>();
        for (View row : rows((ListView) page.getView().findViewById(android.R.id.list))) {
            titles.add(((TextView) row.findViewById(R.id.feed_list_item_title)).getText().toString());
        }
        return titles;
    }

    protected static View row(FeedActivity feed, String title) {
        // Only the current page's attached children are searched, so the row must be on screen or
        // an AssertionError is thrown.
        ListView list = (ListView) page(feed, feed.pager.getCurrentItem()).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.feed_list_item_title);
            if (t != null && t.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Long-presses the feed row with this title and picks the menu item with this text; returns the menu's items. */
    protected static String longPress(FeedActivity feed, String title, String choice) {
        return longPress(row(feed, title), choice);
    }

    /** Long-presses a list row and picks the context menu item with this text; returns the menu's items. */
    protected static String longPress(View row, String choice) {
        ((ListView) row.getParent()).showContextMenuForChild(row);
        // The context menu shows up as the newest dialog, an AlertDialog whose list holds the
        // entries.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter items = menu.getAdapter();
        String all = "";
        // Every entry is joined first, so both the return value and the failure message show the
        // full menu, such as "[Open][Comments and kudos][Give kudos]".
        for (int i = 0; i < items.getCount(); i++) {
            all += "[" + items.getItem(i) + "]";
        }
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(choice)) {
                shadowOf(menu).performItemClick(i);
                // settle lets the chosen action start before the caller checks its result.
                settle(100);
                return all;
            }
        }
        throw new AssertionError(choice + " not in " + all);
    }
}
