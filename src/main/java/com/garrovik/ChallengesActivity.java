/*
 * Lists the challenges relevant to the user, grouped by activity type, under the Challenges
 * navigation tab. onResume sets up the tab, attaches the result listener to a detachable receiver
 * and asks the gateway for relevant challenges. A non-empty returned array is drawn at once while
 * the loading flag is set. showChallenges routes challenges that are joined and started to the
 * active list and the default activity type to the pending list. Each remaining type gets its own
 * header view inside a collapsible other-sports list. The loading flag governs whether empty-state
 * views may appear.
 */
package com.garrovik;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.data.Challenge;
import com.garrovik.persistence.DetachableResultReceiver;
import com.garrovik.persistence.ResultListener;
import com.garrovik.run.R;
import com.garrovik.ui.NavTab;
import com.garrovik.ui.NavigationUtils;
import com.garrovik.util.ChallengeComparators;
import com.garrovik.util.DateFormatter;

import java.util.Collection;
import java.util.Map;

public class ChallengesActivity extends BaseStravaActivity {

    LinearLayout otherSportsList;
    View otherSportsView;
    private PendingChallengesListView pendingList;
    private ActiveChallengesListView activeList;
    private TextView emptyText;
    private View loadingIcon;
    private View listImage;
    private DetachableResultReceiver resultReceiver;
    private final ResultListener resultListener = new ChallengesLoaderCallback(this);

    private boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below.
        this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.challenges);

        emptyText = (TextView) findViewById(R.id.challenges_splash_empty_text);
        pendingList = (PendingChallengesListView) findViewById(R.id.pending_challenges_listview);
        pendingList.setActivity(this);
        activeList = (ActiveChallengesListView) findViewById(R.id.active_challenges_listview);
        activeList.setActivity(this);
        otherSportsList = (LinearLayout) findViewById(R.id.challenges_other_sports_list_view);
        otherSportsView = findViewById(R.id.challenges_other_sports);
        listImage = findViewById(R.id.challenges_list_image);
        loadingIcon = findViewById(R.id.challenges_splash_loading_icon);

        otherSportsView.setOnClickListener(new ChallengesToggleListener(this));
        // Created in onCreate, so the handler is bound to the UI thread's looper.
        resultReceiver = new DetachableResultReceiver(new Handler());
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationUtils.setupActionBar(
                getSupportActionBar(), NavTab.CHALLENGES, getStravaApp(), this);
        NavigationUtils.selectTab(getSupportActionBar(), NavTab.CHALLENGES);
        getStravaApp().setCurrentTab(NavTab.CHALLENGES);

        setSupportProgressBarIndeterminateVisibility(true);

        resultReceiver.setTarget(resultListener);
        Challenge[] relevantChallenges =
                getStravaApp().getGateway().getRelevantChallenges(resultReceiver);

        // Set after the gateway call and before drawing, so a cached array is drawn in loading
        // mode: the empty text keeps its state and the no-challenges view is suppressed.
        setLoading(true);
        // A null or empty array leaves the layout as it is.
        if (relevantChallenges != null && relevantChallenges.length > 0) {
            showChallenges(relevantChallenges);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resultReceiver.clearTarget();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /*
         * Disable the transition animation for this activity.
         */
        overridePendingTransition(0, 0);
    }

    void showChallenges(Challenge[] relevantChallenges) {
        // With nothing to show, only the empty text and loading icon are visible.
        if (relevantChallenges == null || relevantChallenges.length == 0) {
            emptyText.setVisibility(View.VISIBLE);
            activeList.setVisibility(View.GONE);
            pendingList.setVisibility(View.GONE);
            otherSportsList.setVisibility(View.GONE);
            listImage.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
        } else {
            if (!loading)
                emptyText.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.GONE);
            final Map<String, Collection<Challenge>> challenges =
                    groupByActivityType(getResources(), com.google.common.collect.Lists.newArrayList(relevantChallenges));

            // This key contains uppercase letters, so it cannot collide with the lowercased
            // activity-type keys.
            final Collection<Challenge> underway =
                    challenges.get("JOINED_AND_UNDERWAY");

            if (underway != null && underway.size() > 0) {
                activeList.setVisibility(View.VISIBLE);
                activeList.setChallenges(underway);
                // Removed so the loop below does not list underway challenges again as a separate
                // sport.
                challenges.remove("JOINED_AND_UNDERWAY");
                listImage.setVisibility(View.GONE);
            } else {
                listImage.setVisibility(View.VISIBLE);
            }

            boolean defaultSportDisplayed = false;
            boolean otherSportsDisplayed = false;
            // Map keys are lowercased, so this resource string must be lowercase to match any
            // group.
            final String defaultActivityType =
                    com.google.common.base.Strings.nullToEmpty(getString(R.string.challenges_default_activity_type));
            final Collection<Challenge> defaultChallenges = challenges.get(defaultActivityType);

            // If no challenges have the default type, pendingList is not given a new list and
            // keeps what it held before.
            if (defaultChallenges != null) {
                pendingList.setChallenges(com.google.common.collect.Lists.newArrayList(defaultChallenges));
                defaultSportDisplayed = defaultChallenges.size() > 0;
            }
            // Removed whether present or not, so the loop lists only the other types.
            challenges.remove(defaultActivityType);

            // Cleared on every call so repeated calls do not stack duplicate headers.
            otherSportsList.removeAllViews();
            // asMap of a TreeMultimap iterates keys in natural order, so headers appear
            // alphabetically by lowercased type, and each header's challenges follow the
            // comparator.
            for (Map.Entry<String, Collection<Challenge>> e : challenges.entrySet()) {
                otherSportsDisplayed = true;
                ChallengesListHeaderView header = new ChallengesListHeaderView(this);
                header.setActivity(this);
                header.setHeader(DateFormatter.getActivityTypeName(getResources(), e.getKey()));
                header.setChallenges(e.getValue());

                otherSportsList.addView(header);
            }

            // When neither section has challenges, the other-sports list is replaced by one header
            // showing its no-challenges view.
            if (!defaultSportDisplayed && !otherSportsDisplayed) {
                ChallengesListHeaderView header = new ChallengesListHeaderView(this);
                header.setNoChallengesViewVisible(true);

                otherSportsList.removeAllViews();
                otherSportsList.addView(header);
            }

            pendingList.setVisibility(View.VISIBLE);
            boolean noChallenges = !loading && !otherSportsDisplayed && !defaultSportDisplayed;
            pendingList.setNoChallengesViewVisible(noChallenges);
            // With no other sports, the list and toggle are hidden. With other sports but no
            // default type, the list is shown directly without the toggle. With both, the list
            // keeps its current visibility and the toggle appears only while it is hidden.
            if (!otherSportsDisplayed) {
                otherSportsList.setVisibility(View.GONE);
                otherSportsView.setVisibility(View.GONE);
            } else if (!defaultSportDisplayed) {
                otherSportsList.setVisibility(View.VISIBLE);
                otherSportsView.setVisibility(View.GONE);
            } else {
                boolean otherSportsHidden = otherSportsList.getVisibility() != View.VISIBLE;
                otherSportsView.setVisibility(
                        otherSportsHidden ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Also drives the title-bar spinner, so the flag and the indicator change together.
     */
    synchronized void setLoading(boolean loading) {
        this.loading = loading;
        setSupportProgressBarIndeterminateVisibility(loading);
    }

    private static Map<String, Collection<Challenge>> groupByActivityType(
            Resources resources, Collection<Challenge> challenges) {
        // Values under one key form a set ordered by the activity-type comparator, so two
        // challenges that compare equal under it count as one and only one is kept.
        final com.google.common.collect.TreeMultimap sorted =
                com.google.common.collect.TreeMultimap.create(com.google.common.collect.Ordering.natural(),
                     ChallengeComparators.getActivityTypeComparator(resources));
        for (Challenge c : challenges) {
            // A null activity type becomes the empty-string key; for example, "Run" is grouped
            // under "run".
            String activityType = com.google.common.base.Strings.nullToEmpty(c.getActivityType()).toLowerCase();
            // Joined and started challenges are grouped under the marker key whatever their type.
            if (c.hasJoined() && c.hasStarted()) {
                activityType = "JOINED_AND_UNDERWAY";
            }
            sorted.put(activityType, c);
        }
        return sorted.asMap();
    }
}
