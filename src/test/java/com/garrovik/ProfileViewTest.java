/*
 * Opens the home activity class, which these intents show as the profile screen, and reads its
 * rendered texts. The first test shows the signed-in athlete's own profile through the profile tab
 * intent; the second shows another athlete's through an athleteId extra. The second test then
 * follows the activities button into the single-athlete feed and refreshes it after the server
 * gains an activity.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrovik.run.R;
import com.garrovik.ui.ActivitiesListFragment;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.ui.StravaTabGroup;

/** Job 15: a profile's header, stats, gear and sport tabs; job 11: the athlete's activities from it. */
public class ProfileViewTest extends FeedTestBase {

    /**
     * The cast relies on the home activity class being ProfileActivity here; a non-null athlete
     * marks the profile as loaded.
     */
    private ProfileActivity open(Intent intent) {
        ProfileActivity profile = (ProfileActivity) Robolectric.buildActivity(app.getHomeActivityClass(), intent).setup().get();
        waitFor(() -> profile.athlete != null);
        settle(500);
        return profile;
    }

    @Test
    public void ownProfileWithStatsGearAndTabs() {
        signIn(MARIA, MARIA_PASSWORD);
        ProfileActivity profile = open(NavigationUtils.createTabIntent(NavTab.PROFILE, app));
        String run = texts(profile);
        assertTrue(run, run.startsWith("[Maria Keller][Lakeside, Central][2][Followers][1][Following][Activities][Run][Ride]"));
        assertTrue(run, run.contains("[All time][Runs][1][Distance][2.9 km][Gear][Trail shoes][320.0 km]"));
        // The social button is hidden when viewing one's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_social_button).getVisibility());

        ((RadioButton) ((StravaTabGroup) profile.findViewById(R.id.profile_tabs)).getChildAt(1)).performClick();
        String ride = texts(profile);
        assertTrue(ride, ride.contains("[All time][Rides][1][Distance][3.2 km][Longest ride][3.2 km][Biggest climb][108 m][Gear][Road bike][1,250.0 km]"));
    }

    @Test
    public void anotherAthletesActivities() {
        signIn(MARIA, MARIA_PASSWORD);
        // an athlete row opens the profile with the athlete's id
        ProfileActivity profile = open(new Intent(app, app.getHomeActivityClass()).putExtra("athleteId", 3));
        assertTrue(texts(profile).startsWith("[Lena Frei][Hillview, Central][0][Followers][1][Following]"));
        profile.findViewById(R.id.profile_activities_button).performClick();
        SingleAthleteFeedActivity feed = next(profile, SingleAthleteFeedActivity.class);
        ActivitiesListFragment list = (ActivitiesListFragment) feed.getSupportFragmentManager()
                .findFragmentById(R.id.profile_activities_fragment_container);
        waitFor(() -> titles(list).size() == 1);
        assertEquals(List.of("Park run"), titles(list));

        // A run timed a minute ago with two points, so it sorts above the older Park run once the
        // list reloads.
        server.addActivity(3, "Run", "Hill sprints", System.currentTimeMillis() / 1000 - 60, new double[][] {{47.0, 8.0, 430}, {47.0, 8.01, 440}}, 300);
        // Refreshing reloads from the server, which raises the count to two.
        shadowOf(feed).clickMenuItem(R.id.itemMenuRefresh);
        waitFor(() -> titles(list).size() == 2);
        assertEquals(List.of("Hill sprints", "Park run"), titles(list));
    }
}
